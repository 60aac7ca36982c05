/*
 * Implements TelegramCallsServer on top of the app's Telegram accounts. The call switches are
 * derived from the accounts' state, and call lookups and discards go to the account chosen by id.
 * A StoreTelegramCallJournal tells which call this device remembers as its own, so that one
 * leftover call can be ended on the server and then forgotten.
 */
package life.lifeos.core.featurekit.telegram

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallEndReason
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger

/** The server side of Telegram calls, reached through the app's Telegram accounts. */
class AppTelegramCallsServer(
    private val services: AppServices,
    private val journal: StoreTelegramCallJournal,
    private val logger: Logger,
) : TelegramCallsServer {
    /**
     * This is a getter, so each use reads services.telegram.accounts afresh.
     */
    private val accounts get() = services.telegram.accounts

    override suspend fun readSwitches(): TelegramCallsSwitches? {
        // It refreshes first, so the switches come from the server and not from the last loaded
        // state.
        accounts.refresh()
        return serverSwitches(accounts.state.value)
    }

    override fun watchSwitches(): Flow<TelegramCallsSwitches?> =
        accounts.state.map(::serverSwitches).distinctUntilChanged()

    override suspend fun accountIds(): List<String> {
        // It refreshes only when the list was never loaded; a list that is already loaded is used
        // as it is.
        if (accounts.state.value.list == null) accounts.refresh()
        return accounts.state.value.connected.map { it.accountId }
    }

    override suspend fun current(accountId: String?): TelegramCall? =
        services.telegram.accountOf(accountId).calls.current()

    override suspend fun decline(accountId: String?, call: TelegramCall): TelegramCall? =
        discard(accountId, call, TelegramCallEndReason.Declined)

    /** A call this device remembers as its own live call is ended on the server and forgotten. */
    override suspend fun closeOwnOrphan(accountId: String?, call: TelegramCall): Boolean {
        // Any call other than the remembered one returns false without any server request.
        if (journal.remembered() != call.callId) return false
        logger.info("telegram_call_orphan_closed")
        // The discard result is ignored. The journal entry is dropped only after discard returns,
        // so a thrown error leaves the call remembered.
        discard(accountId, call, TelegramCallEndReason.Disconnect)
        journal.forget(call.callId)
        return true
    }

    /** Null when the call has already ended. */
    private suspend fun discard(accountId: String?, call: TelegramCall, reason: TelegramCallEndReason): TelegramCall? {
        if (call.state == TelegramCallState.Ended) return null
        // The request id comes from the call id, so repeated discards of one call always carry the
        // same id.
        return services.telegram.accountOf(accountId).calls.discard(
            call.callId,
            DiscardTelegramCall(clientRequestId = "${call.callId}:discard", reason = reason),
        )
    }
}
