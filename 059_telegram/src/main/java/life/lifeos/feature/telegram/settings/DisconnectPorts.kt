package life.lifeos.feature.telegram.settings

import life.lifeos.core.telegram.TelegramWrite

/**
 * 切断の端。実装は [LiveDisconnectPorts]。
 */
interface DisconnectPorts {
    /** account を切断する。 */
    suspend fun disconnect(): TelegramWrite<*>

    /** 切断後の状態を再読込する。 */
    suspend fun refresh()
}
