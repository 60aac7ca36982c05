package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.DmHistoryGrantRequestedStatus
import life.lifeos.core.contracts.DmHistoryGrantState
import life.lifeos.core.contracts.DmHistoryGrantStateStatus
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.roomdetails.api.DmHistoryApi
import life.lifeos.feature.roomdetails.rules.DmHistoryRefusal

/**
 * The history-consent card for a direct room: the agent's grant to read this
 * room's history, and the actions the user can take on it.
 */
class DmHistoryConsentModel(
    private val details: RoomDetailsModel,
    val agentId: String,
) {
    private val api = DmHistoryApi(details.services.messenger.client, details.roomId)
    private val live = LiveRefresh(details.services.sync)
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Each action with the grant status it leads to; `Retry` only re-reads. */
    enum class Action(val outcome: DmHistoryGrantStateStatus?) {
        Allow(DmHistoryGrantStateStatus.Active),
        Confirm(DmHistoryGrantStateStatus.Active),
        RequestAgain(DmHistoryGrantStateStatus.Pending),
        Cancel(DmHistoryGrantStateStatus.Absent),
        Revoke(DmHistoryGrantStateStatus.Absent),
        Retry(null),
    }

    /**
     * The card state: the latest read, the failures to show and the action
     * in flight.
     */
    data class State(
        /** From the most recent read; `null` until the first lands. */
        val grant: DmHistoryGrantState? = null,
        /** The latest read's failure; cleared by the next successful read. */
        val readFailure: ApiError? = null,
        /** The refusal of the last action; cleared when the next one starts. */
        val acted: Notice.Refused? = null,
        /** An active grant went absent without an action that expected it. */
        val lapsed: Boolean = false,
        /** The action in flight; a second does not start behind it. */
        val running: Action? = null,
        /** The revoke confirmation is showing. */
        val revoking: Boolean = false,
        /** A refusal that closes the window. */
        val closing: DmHistoryRefusal? = null,
    ) {
        val busy: Boolean get() = running != null

        /** The notice to show: the action's refusal, else a read failure that
         * does not close the window, else the lapse. */
        val notice: Notice? get() = acted
            ?: readFailure?.let { refused(it).takeUnless { n -> n.refusal.closesWindow } }
            ?: if (lapsed) Notice.Lapsed else null

        /** The card state for the surface; the revoke step shows only over an
         * active grant, and the expired step only over a pending one. */
        val view: View get() {
            // Before any grant, a notice shows Unavailable. A read failure that closes the window
            // yields no notice here, so the card stays Loading.
            val status = grant?.status ?: return if (notice != null) View.Unavailable else View.Loading
            if (revoking && status == DmHistoryGrantStateStatus.Active) return View.Revoke
            // The refusal may come from an action or from a read, since both produce
            // `Notice.Refused`.
            if (status == DmHistoryGrantStateStatus.Pending &&
                (notice as? Notice.Refused)?.refusal == DmHistoryRefusal.Expired
            ) return View.Expired
            return when (status) {
                DmHistoryGrantStateStatus.Absent -> View.None
                DmHistoryGrantStateStatus.Pending -> View.Pending
                DmHistoryGrantStateStatus.Active -> View.Active
                else -> View.Unavailable
            }
        }
    }

    enum class View { Loading, Unavailable, None, Pending, Expired, Active, Revoke }

    sealed interface Notice {
        data class Refused(val refusal: DmHistoryRefusal, val error: ApiError) : Notice
        /** An active grant was withdrawn without the user's action. */
        data object Lapsed : Notice
    }

    private companion object {
        /** Turns a failure into its refusal notice. */
        fun refused(failure: ApiError) = Notice.Refused(DmHistoryRefusal.of(failure), failure)
    }

    /** The status the running action leads to, so a lapse it causes itself
     * is not reported. */
    private var expected: DmHistoryGrantStateStatus? = null

    /** Counts reads started; only the latest read may write the state. */
    private var reads = 0L

    /** Re-reads the grant on every messenger sync for this room and agent. */
    suspend fun follow() = live.follow("dm-history:${details.roomId}:$agentId", setOf(SyncTopic.Messenger)) { reread() }

    suspend fun reread() {
        // The ticket taken here is compared after the read returns. If read 1 and read 2 overlap
        // and read 1 answers last, 1 != 2 and its result is dropped.
        val ticket = ++reads
        try {
            val grant = api.read(agentId)
            if (ticket == reads) settle(grant)
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            // A wrapped cancellation ends the read silently. Other failures are logged even when a
            // newer read has started; only the state write is skipped.
            val error = ApiError.wrap(failure).takeUnless { it.isCancellation } ?: return
            log("dm_history_read_failed", error)
            if (ticket != reads) return
            val refusal = DmHistoryRefusal.of(error)
            // A closing refusal from a read is kept once set. No later read clears `closing`, not
            // even a successful one.
            mutableState.update {
                it.copy(
                    readFailure = error,
                    closing = if (refusal.closesWindow) refusal else it.closing,
                )
            }
        }
    }

    suspend fun allow() = perform(Action.Allow) {
        // A request that comes back pending is confirmed straight away.
        val request = api.request(agentId)
        // A request that returns any other status is not confirmed.
        if (request.status == DmHistoryGrantRequestedStatus.Pending) api.confirm(agentId)
    }

    suspend fun confirm() = perform(Action.Confirm) { api.confirm(agentId) }

    suspend fun requestAgain() = perform(Action.RequestAgain) { api.request(agentId) }

    suspend fun cancel() = perform(Action.Cancel) { api.revoke(agentId) }

    suspend fun revoke() = perform(Action.Revoke) { api.revoke(agentId) }

    /** Runs no request, only the re-read that follows every action. */
    suspend fun retry() = perform(Action.Retry) { }

    /** Shows the revoke confirmation; ignored while an action runs. */
    fun askRevoke() {
        // This is ignored while busy, so the confirmation cannot open mid-action.
        if (!state.value.busy) mutableState.update { it.copy(revoking = true) }
    }

    fun keep() {
        // This is ignored while busy, so the confirmation cannot close mid-action.
        if (!state.value.busy) mutableState.update { it.copy(revoking = false) }
    }

    private suspend fun perform(action: Action, work: suspend () -> Unit) {
        // A second action started while one runs returns without doing anything.
        if (state.value.busy) return
        // This is set before the request runs, so the re-read after a cancel or revoke that finds
        // the grant absent is not reported as a lapse. `Retry` sets it to null.
        expected = action.outcome
        mutableState.update { it.copy(running = action, acted = null) }
        try {
            work()
            // The revoke confirmation closes once the action went through.
            mutableState.update { it.copy(revoking = false) }
            reread()
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            // After a failed action no outcome is expected, so a later drop from active to absent
            // counts as a lapse.
            expected = null
            // A wrapped cancellation returns without a refusal; `finally` still clears `running`.
            val error = ApiError.wrap(failure).takeUnless { it.isCancellation } ?: return
            refuse(action, error)
        } finally {
            // This runs on every path, cancellation included, so the card never stays busy after
            // an action ends.
            mutableState.update { it.copy(running = null) }
        }
    }

    /** Logs the failure; a refusal that closes the window closes it, any
     * other is shown and followed by a re-read. */
    private suspend fun refuse(action: Action, failure: ApiError) {
        log("dm_history_action_failed", failure, action)
        val refusal = DmHistoryRefusal.of(failure)
        // A closing refusal sets only `closing`. It shows no notice and starts no re-read.
        if (refusal.closesWindow) {
            mutableState.update { it.copy(closing = refusal) }
            return
        }
        mutableState.update { it.copy(acted = Notice.Refused(refusal, failure)) }
        // Re-read so the card shows what the server now holds.
        reread()
    }

    /** Applies a read: logs an unknown status, clears the read failure and
     * marks a lapse when the status changed. */
    private fun settle(grant: DmHistoryGrantState) {
        (grant.status as? DmHistoryGrantStateStatus.Unknown)?.let { status ->
            details.logger.warning(
                "dm_history_status_unknown",
                mapOf("room" to details.roomId, "agent" to agentId, "status" to status.raw),
            )
        }
        mutableState.update { current ->
            val seen = current.grant?.status
            // The lapse flag is recomputed only when the status changes; a repeated status keeps
            // the current flag. On the first read `seen` is null, so no lapse is marked.
            val lapsed = if (grant.status == seen) current.lapsed else lapse(seen, grant.status)
            current.copy(grant = grant, readFailure = null, lapsed = lapsed)
        }
    }

    /** An active grant went absent while no action expected it to. */
    private fun lapse(seen: DmHistoryGrantStateStatus?, now: DmHistoryGrantStateStatus?): Boolean =
        seen == DmHistoryGrantStateStatus.Active && now == DmHistoryGrantStateStatus.Absent &&
            expected != DmHistoryGrantStateStatus.Absent

    /** Logs a failure with the room, the agent, its reason and the action, if any. */
    private fun log(event: String, failure: ApiError, action: Action? = null) {
        val fields = mapOf("room" to details.roomId, "agent" to agentId, "reason" to failure.logReason)
        // The action name is lowercased, so `RequestAgain` logs as "requestagain".
        details.logger.warning(event, action?.let { fields + ("action" to it.name.lowercase()) } ?: fields)
    }

}
