package life.lifeos.core.groupcalls

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.calls.CallSlot
import life.lifeos.core.calls.ForeignCallStep
import life.lifeos.core.contracts.CallMedia

/**
 * Holds the live group call.
 */
class GroupCallCenter(
    internal val ports: GroupCallPorts,
    private val oneToOne: CallSlot,
    internal val environment: GroupCallEnvironment,
) : CallSlot {
    private val state = MutableStateFlow<GroupCall?>(null)
    val call: StateFlow<GroupCall?> = state.asStateFlow()

    override val isCallInProgress: Boolean
        get() = when (call.value?.phase) {
            // Failed and Closed calls stay on screen but are not counted as in progress.
            GroupCallPhase.Joining, GroupCallPhase.Active -> true
            else -> false
        }

    internal var participation: GroupCallParticipation? = null

    internal var confirmedDevices: LocalDevices? = null
    internal var noticeJob: Job? = null
    internal var closingJob: Job? = null

    /** The newest run; the next one waits for it to finish. */
    private var lastRun: Job? = null

    /** Created once and shared by every participation. */
    private val observer = CenterObserver(this)

    /** Starts a group call in the room. */
    suspend fun start(roomId: String, roomTitle: String, media: CallMedia) =
        detached(step = "start") { open(GroupCallTarget(roomId, roomTitle, media)) }

    /** Joins the group call described by [target]. */
    suspend fun join(target: GroupCallTarget) = detached(step = "join") { open(target) }

    /** Leaves the running call. */
    suspend fun leave() = detached(step = "leave") { participation?.leave()?.join() }

    /**
     * Waits for the latest run and the pending deliveries, for at most [limit].
     */
    suspend fun settleDeliveries(limit: Duration = settleLimit) {
        // Gives up without error after limit, which is 3 seconds by default.
        withTimeoutOrNull(limit) {
            lastRun?.join()
            environment.awaitDeliveries()
        }
    }

    /**
     * Ends the running call; shows a notice when that fails and the call is still the current one.
     */
    suspend fun end() = detached(step = "end") {
        val running = participation ?: return@detached
        // end() suspends. If another participation has replaced this one by then, the failure is
        // not shown over the new call.
        if (!running.end() && running == participation) {
            notify(GroupCallNotice.EndFailed)
        }
    }

    /** Clears a failed or closed call from the screen. A live call is ended, not dismissed. */
    fun dismiss() {
        when (call.value?.phase) {
            is GroupCallPhase.Failed,
            is GroupCallPhase.Closed -> clearScreen()
            else -> Unit
        }
    }

    fun minimize() = update { copy(minimized = true) }

    fun expand() = update { copy(minimized = false) }

    // ---- Reported by the participation -----------------------------------------------------

    internal fun update(change: GroupCall.() -> GroupCall) {
        // Does nothing when no call is on screen.
        state.value = state.value?.let(change)
    }

    internal fun clearScreen() {
        noticeJob?.cancel()
        closingJob?.cancel()
        state.value = null
    }

    internal fun notify(notice: GroupCallNotice) {
        update { copy(notice = notice) }
        // Cancels the older timer so it cannot clear this newer notice early. Each notice stays
        // for noticeDuration, which is 6 seconds.
        noticeJob?.cancel()
        noticeJob = expire { update { copy(notice = null) } }
    }

    internal fun expire(action: () -> Unit): Job {
        return environment.runtime.scope.launch {
            delay(noticeDuration)
            action()
        }
    }

    internal fun now(): Instant = Instant.now(environment.runtime.clock)

    internal suspend fun detached(step: String, action: suspend () -> Unit) {
        // Runs in the center's own scope, starting at once on the caller's thread, and the caller
        // only waits for it. A failure is logged under step and not rethrown, while cancellation
        // is still passed on.
        environment.runtime.scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                action()
            } catch (exception: CancellationException) {
                throw exception
            } catch (failure: Exception) {
                environment.logger.error("group_call_action_failed", failure, mapOf("step" to step))
            }
        }.join()
    }

    // ---- Running it ----------------------------------------------------------------------

    private suspend fun open(target: GroupCallTarget) {
        val existing = participation
        if (existing != null) {
            resurface(target)
            return
        }
        // Cancels leftover timers and drops any failed or closed call still on screen before the
        // new one is shown.
        clearScreen()
        // The two calls are mutually exclusive.
        if (oneToOne.isCallInProgress) {
            refuse(target)
            return
        }

        oneToOne.foreignCall(ForeignCallStep.Taken)

        val running = GroupCallParticipation(
            entry = entry(target),
            ports = ParticipationPorts(
                ports,
                session = ports.makeSession(),
                environment,
            ),
            observer = observer,
        )
        // Set before the run is launched, so a start or join that arrives meanwhile brings this
        // call back instead of opening a second one.
        participation = running
        state.value = GroupCall(target, GroupCallPhase.Joining)
        // Each run first waits for the one before it, so a new participation never runs while an
        // earlier one is still finishing.
        val previous = lastRun
        val run =
            environment.runtime.scope.launch {
                previous?.join()
                attempt(running)
            }
        lastRun = run
        run.join()
    }

    /**
     * Runs one participation; any failure it raises ends it as a failed call.
     */
    private suspend fun attempt(running: GroupCallParticipation) {
        try {
            running.run()
        } catch (exception: CancellationException) {
            throw exception
        } catch (failure: Exception) {
            environment.logger.error("group_call_run_failed", failure)
            running.fail(GroupCallFailure.Failed)
        }
    }

    /** Refuses while [oneToOne] runs. */
    private fun refuse(target: GroupCallTarget) {
        environment.logger.warning(
            "group_call_refused",
            mapOf("reason" to "one_to_one_in_progress"),
        )
        state.value = GroupCall(target, GroupCallPhase.Failed(GroupCallFailure.Busy))
    }

    /**
     * A second group call in this process.
     *
     * Brings back the running one, and only says so when the request was for another call.
     */
    private fun resurface(target: GroupCallTarget) {
        val current = call.value
        // It is the same call when the room matches and either the request names no call id or
        // both ids match. With nothing on screen it is never the same.
        val same =
            current?.roomId == target.roomId &&
                (
                    target.callId == null ||
                        (current?.callId?.let {
                            GroupCallIdentifier.same(it, target.callId)
                        } ?: false)
                )
        update { copy(minimized = false) }
        if (!same) notify(GroupCallNotice.AlreadyInCall)
    }

    private fun entry(target: GroupCallTarget): GroupCallEntry {
        val existing = target.callId
        return if (existing != null) {
            GroupCallEntry.Join(existing, media = target.media)
        } else {
            GroupCallEntry.Start(
                roomId = target.roomId,
                callId = ports.intents.key(target.roomId, target.media),
                media = target.media,
            )
        }
    }

    companion object {
        val keepaliveInterval: Duration = 30.toDuration(DurationUnit.SECONDS)
        val noticeDuration: Duration = 6.toDuration(DurationUnit.SECONDS)
        val connectTimeout: Duration = 15.toDuration(DurationUnit.SECONDS)
        val maxDuration: Duration = 4.toDuration(DurationUnit.HOURS)
        val settleLimit: Duration = 3.toDuration(DurationUnit.SECONDS)
    }
}
