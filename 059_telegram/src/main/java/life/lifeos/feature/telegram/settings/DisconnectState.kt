package life.lifeos.feature.telegram.settings

/**
 * 切断の状態。
 *
 * @property busy 切断中。
 * @property failure いま表示する失敗文言（null = なし）。
 */
data class DisconnectState(
    val busy: Boolean = false,
    val failure: String? = null,
)
