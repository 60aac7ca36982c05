/*
 * Keeps the invites screen's state in a StateFlow and changes it from InvitePorts replies. load
 * launches reload, which asks for invites with false and then true and builds an InviteBook from
 * both. revoke and create run through runCommand, which sets busy, reports via ScreenTools and
 * reloads after success.
 */
package life.lifeos.feature.telegramadmin.model

import java.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramInviteLink
import life.lifeos.core.contracts.TelegramInviteList
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramadmin.logic.InviteDraft

/**
 * State and actions of the invites screen, without any of the appearance.
 *
 * The server is [InvitePorts], and the client's clock is passed in rather than read.
 */
class InvitesModel(
    private val ports: InvitePorts,
    private val tools: ScreenTools,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(InvitesState())
    val state: StateFlow<InvitesState> = mutable.asStateFlow()

    fun load() {
        // Only a failed book is reset to Loading before the fetch, so a screen already showing
        // Ready data keeps it while the reload runs in the background.
        if (mutable.value.book is Loaded.Failed) mutable.update { it.copy(book = Loaded.Loading) }
        scope.launch { reload() }
    }

    suspend fun reload() {
        // A failure here yields Loaded.Failed and skips the second call; the second call's Outcome
        // is passed into InviteBook.of as is, failed or not.
        val live: Outcome<TelegramInviteList> = unwrap(ports.invites(false))
        val fresh = when (live) {
            is Outcome.Failed -> Loaded.Failed(live.text, live.mayRetry, live.offline)
            is Outcome.Done -> Loaded.Ready(
                InviteBook.of(live.value.invites, unwrap(ports.invites(true))),
            )
        }
        // A failed refresh must never throw away a book we already hold, but the first load
        // has nothing to hold.
        if (fresh is Loaded.Ready || mutable.value.book !is Loaded.Ready) {
            mutable.update { it.copy(book = fresh) }
        }
    }

    suspend fun revoke(invite: TelegramInviteLink): Boolean = runCommand(
        done = StringKeys.telegramInvitesRevoked,
    ) { ports.revokeInvite(invite.link) }

    suspend fun create(draft: InviteDraft, now: Instant): Boolean = runCommand(
        done = StringKeys.telegramInviteCreateCreated,
    ) { ports.createInvite(draft.form(now)) }

    private suspend fun runCommand(
        done: StringKey,
        command: suspend () -> TelegramWrite<TelegramCommandStatus>,
    ): Boolean {
        // busy is cleared before the result is checked, so both paths leave it false.
        mutable.update { it.copy(busy = true) }
        val failure = tools.localizer.failureOf(command())
        mutable.update { it.copy(busy = false) }
        if (failure != null) {
            tools.failed(failure.text)
            return false
        }
        tools.done(tools.localizer.text(done))
        // Returns true only after this reload has finished.
        reload()
        return true
    }

    private fun unwrap(result: TelegramWrite<TelegramCommandStatus>): Outcome<TelegramInviteList> {
        val localizer = tools.localizer
        return localizer.failureOf(result) ?: run {
            // The cast relies on failureOf returning null only for Accepted; a reply whose result
            // is not an invite list becomes a Failed with the unknown-error text.
            val status = (result as TelegramWrite.Accepted).value
            val invites = status.result as? TelegramInviteList
                ?: return Outcome.Failed(localizer.text(StringKeys.errorUnknown), null, true)
            Outcome.Done(invites)
        }
    }
}
