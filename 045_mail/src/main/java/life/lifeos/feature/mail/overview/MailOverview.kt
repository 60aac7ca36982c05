/*
 * Keeps one shared mail state. It starts from what the shelf recalled, fills in stored mailboxes
 * and labels on the first start, and then reads the status, the unread counts and the labels from
 * the API. A holder count makes only the first start open the disk and attach the hint watch, and
 * only the last stop detach it. Each status read takes a generation ticket and drops its result if
 * a newer read or disconnect has started. A stamp taken before each read goes along with what the
 * shelf and the disk keep.
 */
package life.lifeos.feature.mail.overview

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.MailAccountState
import life.lifeos.core.contracts.MailServiceState
import life.lifeos.core.contracts.MailStatus
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.list.MailThreadFeeds
import life.lifeos.feature.mail.store.MailStoredAccess

/**
 * The one mail overview the chat source, the list column, the settings block and the compose route
 * share: whether mail is granted, the mailboxes, their unread counts, the shown account's labels,
 * and one thread feed per account.
 *
 * It opens with what [MailOverviewShelf] kept and is held open by [start]/[stop] pairs; while open,
 * mail hints refresh it. A newer read wins over an older one that lands later.
 */
class MailOverview(private val services: MailServices) {
    /**
     * The shelf stores access, mailboxes and labels, and recalls them for the initial state.
     */
    private val shelf = MailOverviewShelf(services.disk, services.firstFrame, services.appScope)

    /**
     * Seeded at construction from what the shelf recalled, before any start.
     */
    private val mutableState = MutableStateFlow(recalled())
    val state: StateFlow<MailOverviewState> = mutableState.asStateFlow()

    private val mutableConnect = MutableStateFlow(false)

    /** A connect asked for from outside the mail column, started when the column shows. */
    val connectRequested: StateFlow<Boolean> = mutableConnect.asStateFlow()

    val feeds = MailThreadFeeds(services)

    private val watch = HubWatch(services.hints, setOf(SyncTopic.Mail))
    private val opening = services.disk.opening()
    private var holders = 0
    /**
     * Raised by every status read and every accepted disconnect; a read whose ticket no longer
     * matches drops its result.
     */
    private var generation = 0

    /** Holds the overview open; the first holder restores the stored mailboxes and reads afresh. */
    suspend fun start() {
        holders += 1
        // Later holders only add to the count, because the first one already did the opening.
        if (holders > 1) return
        opening.open()
        // Each mail hint triggers a full refresh while the watch is attached.
        watch.attach("mail-overview", this) { it.refresh() }
        restore()
        // The read runs on the app scope, so start returns after restoring stored data without
        // waiting for the network.
        services.appScope.launch { refresh() }
    }

    /** Releases one [start]; the last one stops the hints. */
    fun stop() {
        // Extra stops are ignored, so the count never goes below zero.
        if (holders == 0) return
        holders -= 1
        if (holders == 0) watch.detach()
    }

    /** Reads the status, then the unread counts and the shown account's labels. */
    suspend fun refresh() {
        // Example: refresh A takes ticket 1, then refresh B takes ticket 2 before A's status
        // arrives; A then finds 2 != 1 and returns without applying.
        val ticket = ++generation
        val stamp = opening.since()
        val status = try {
            services.api.status()
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so that a cancelled read stops instead of being recorded as
            // a failure.
            throw cancelled
        } catch (error: Exception) {
            val failure = services.failed("mail_status_failed", error)
            // The failure is shown only if no newer read has started and it is not a cancellation;
            // the known mailboxes stay in place.
            if (ticket == generation && !failure.isCancellation) mutableState.update { it.copy(failure = failure) }
            return
        }
        if (ticket != generation) return
        apply(status, disconnected = null, stamp)
        // Unread counts and labels are read after apply, because both depend on the accounts just
        // applied.
        unread()
        labels()
    }

    /** Takes the status a disconnect answered with; [revoked] is the account that went. */
    suspend fun accept(status: MailStatus, revoked: String?) {
        // Bumping the generation makes any refresh still in flight drop its older status.
        ++generation
        apply(status, revoked, opening.since())
        labels()
    }

    /** Shows [accountId]'s mailbox: its stored labels at once, then the fresh ones. */
    suspend fun pick(accountId: String) {
        // Picking the account already shown does nothing, which keeps its labels.
        if (mutableState.value.picked == accountId) return
        // Labels are cleared first so that the previous account's folders never show under the new
        // one.
        mutableState.update { it.copy(picked = accountId, labels = emptyList()) }
        // Stored labels apply only if this account is still shown and no fresher labels arrived
        // meanwhile.
        shelf.labels(accountId)?.let { stored ->
            mutableState.update { if (it.account?.id == accountId && it.labels.isEmpty()) it.copy(labels = stored) else it }
        }
        labels()
    }

    /** Asks the mail column to start a connect once it shows. */
    fun requestConnect() {
        mutableConnect.value = true
    }

    /** The asked-for connect has started. */
    fun connectStarted() {
        mutableConnect.value = false
    }

    private fun recalled(): MailOverviewState =
        shelf.recalled()?.let { MailOverviewState(access = accessOf(it.granted), accounts = it.accounts) } ?: MailOverviewState()

    /** With nothing recalled, the mailboxes and labels kept on disk stand in until the first read. */
    private suspend fun restore() {
        // The emptiness is checked again inside update, so accounts filled in by a read in the
        // meantime are not overwritten.
        if (mutableState.value.accounts.isEmpty()) {
            val stored = shelf.mailboxes().orEmpty()
            mutableState.update { if (it.accounts.isEmpty()) it.copy(accounts = stored) else it }
        }
        val account = mutableState.value.account ?: return
        val labels = shelf.labels(account.id) ?: return
        mutableState.update { if (it.account?.id == account.id && it.labels.isEmpty()) it.copy(labels = labels) else it }
    }

    private suspend fun apply(status: MailStatus, disconnected: String?, stamp: Long?) {
        // The previous list is kept so that the disk can tell which mailboxes went away.
        val before = mutableState.value.accounts
        val granted = status.state == MailServiceState.Available
        val ids = status.accounts.map { it.id }.toSet()
        // The picked account, the unread counts and the labels survive only for accounts the
        // status still lists, and a successful status clears the failure.
        mutableState.update {
            it.copy(
                access = accessOf(granted),
                accounts = status.accounts,
                picked = it.picked?.takeIf { id -> id in ids },
                unread = it.unread.filterKeys { id -> id in ids },
                labels = if (it.account?.id in ids) it.labels else emptyList(),
                failure = null,
            )
        }
        shelf.keepAccess(MailStoredAccess(granted, status.accounts), stamp)
        // Whatever keepMailboxes reports is passed to feeds.drop, one element at a time.
        services.disk.keepMailboxes(before, status.accounts, stamp, disconnected).forEach(feeds::drop)
    }

    private suspend fun unread() {
        // With no mailboxes, no unread request is made.
        if (mutableState.value.accounts.isEmpty()) return
        val counts = try {
            services.api.unread()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            // Unread and label failures go to services.failed only and are not put into the state,
            // which keeps its last values.
            services.failed("mail_unread_failed", error)
            return
        }
        mutableState.update { it.copy(unread = counts.accounts) }
    }

    private suspend fun labels() {
        val account = mutableState.value.account ?: return
        // Labels are read only for a connected account.
        if (account.state != MailAccountState.Connected) return
        // The stamp is taken before the request and passed to keepLabels together with the result.
        val stamp = opening.since()
        val labels = try {
            services.api.labels(account.id).labels
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            services.failed("mail_labels_failed", error)
            return
        }
        // Another account may be shown by now; its own read sets its labels.
        if (mutableState.value.account?.id != account.id) return
        mutableState.update { it.copy(labels = labels) }
        shelf.keepLabels(account.id, labels, stamp)
    }

    private fun accessOf(granted: Boolean) = if (granted) MailAccess.Granted else MailAccess.Denied
}
