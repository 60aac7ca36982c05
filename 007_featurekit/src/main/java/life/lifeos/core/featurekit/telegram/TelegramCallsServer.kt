/*
 * Server-side operations for calls: switch flags read once or watched, account ids, and an
 * account's current call, which can be declined or closed as an orphan.
 */
package life.lifeos.core.featurekit.telegram

import kotlinx.coroutines.flow.Flow

import life.lifeos.core.contracts.TelegramCall

/**
 * Серверная сторона звонков Telegram.
 */
interface TelegramCallsServer {
    suspend fun readSwitches(): TelegramCallsSwitches?
    fun watchSwitches(): Flow<TelegramCallsSwitches?>

    suspend fun accountIds(): List<String>

    suspend fun current(accountId: String?): TelegramCall?

    suspend fun decline(accountId: String?, call: TelegramCall): TelegramCall?

    suspend fun closeOwnOrphan(accountId: String?, call: TelegramCall): Boolean
}
