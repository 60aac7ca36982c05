package life.lifeos.core.voicemode

import java.time.Duration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import life.lifeos.core.calls.CallSlot
import life.lifeos.core.calls.ForeignCallStep
import life.lifeos.core.calls.PreemptibleCallSlot
import life.lifeos.core.contracts.VoiceModeConfirmAnswerAnswer
import life.lifeos.core.contracts.VoiceModePauseReason
import life.lifeos.core.contracts.VoiceModeStatus
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.contracts.VoiceSessionEndReason
import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.glasses.GlassesLink
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * The single voice session the app can hold. Callers launch its work into the runtime's scope.
 */
class VoiceModeCenter(
    internal val ports: VoiceModePorts,
    internal val runtime: VoiceModeRuntime,
    internal val logger: Logger,
) : PreemptibleCallSlot {
    internal val mutable = MutableStateFlow<VoiceModeState>(VoiceModeState.Idle)
    val state: StateFlow<VoiceModeState> = mutable.asStateFlow()

    /** The in-flight cellular call ([CallSlot.idle] when there is none). */
    @Volatile
    var calls: CallSlot = CallSlot.idle

    /** The app screens the session can hand off to. */
    @Volatile
    var screens: VoiceAppScreens? = null

    /** The connected glasses, or null when there are none. */
    @Volatile
    var glasses: GlassesLink? = null
    internal var glassesStreaming: Boolean = false

    /** Whether the session is shown on the glasses. */
    internal val glassesShowing = MutableStateFlow(false)

    /** The attached room. */
    internal var room: AgentVoiceSession? = null

    /** The room being attached. */
    internal var connecting: AgentVoiceSession? = null
    internal var listening: Job? = null
    internal var agents: VoiceAgents = VoiceAgents()

    /** The user's own mute. */
    internal var userMuted: Boolean = false

    /** The start attempt in flight. */
    internal var attempt: VoiceAttempt = VoiceAttempt()

    /** Tracks foreign calls during the session. */
    internal val holds: VoiceHolds = VoiceHolds()

    /** The intent the session was started with; cleared when a start is abandoned. */
    internal var intent: VoiceStartIntent? = null

    /** The latest background-eligibility finding, so it is reported only when it changes. */
    internal var backgroundRefused: Boolean = false

    /** The session's media. */
    internal var media: VoiceSessionMedia? = null

    /** The cause of an ongoing recovery, if any. */
    internal var recovering: String? = null

    /** Whether the relay is in use; null until decided. */
    internal var relay: Boolean? = null
    internal var stalled: Job? = null
    internal var reporting: Job? = null
    internal var glassesReports: Job? = null

    /** Whether glasses state is still reported. */
    internal var glassesReportable: Boolean = true

    /** Keeps the glasses' state reports in order. */
    internal val glassesReportOrder = Mutex()

    /** Whether the session can navigate the app. */
    internal var navigable: Boolean = false

    /** Whether the network has been seen lost during this attempt. */
    @Volatile
    internal var offlineSeen: Boolean = false

    /** The network, by the last reading. */
    @Volatile
    internal var networkUp: Boolean = true

    /** Keeps one sighting at a time. */
    internal val sightLock = Mutex()

    /** The sighting the session is waiting on. */
    internal var sees: VoiceSees = VoiceSees()

    /** A screen grant queued for the session. */
    internal var queuedScreen: ScreenGrant? = null

    /** The session's sight choice. */
    internal val sightChoice = VoiceSightChoice()

    /** Whether the user has collapsed the call panel. */
    internal val panelCollapsed = MutableStateFlow(false)
    val collapsed: StateFlow<Boolean> = panelCollapsed.asStateFlow()

    /** Whether the app is in the foreground; a change is passed on to the sight handling. */
    @Volatile
    var foreground: Boolean = true
        set(value) {
            // The sight handling is launched only on a real change. Setting the same value again
            // does nothing.
            val shifted = field != value
            field = value
            if (shifted) runtime.scope.launch { sightForeground(value) }
        }

    fun collapse(collapsed: Boolean) {
        // A collapse is kept only while a session is active. Asking to collapse otherwise stores
        // false.
        panelCollapsed.value = collapsed && mutable.value.isActive
    }

    fun launchStart(roomId: String, trigger: VoiceModeTrigger) = runtime.scope.launch { start(roomId, trigger) }

    fun launchEnd() = runtime.scope.launch { end() }

    suspend fun start(roomId: String, trigger: VoiceModeTrigger) {
        val current = mutable.value
        // Already holding exactly this room: idempotent.
        if (current.isActive && current.roomId == roomId) return
        // Holding a *different* room: switch rather than refuse.
        if (current.isActive) finish(VoiceSessionEndReason.UserEnded, VoiceEndTrigger.RoomSwitch)
        // Refuse while a cellular call is in progress.
        if (calls.isCallInProgress) {
            // Returns before any per-attempt state is reset, so the previous attempt's fields stay
            // as they were.
            refuse(roomId, CALL_IN_PROGRESS)
            return
        }
        val mine = VoiceAttempt()
        // Installed before open so that a later start or abandon can tell this attempt is stale by
        // identity.
        attempt = mine
        userMuted = false
        backgroundRefused = false
        relay = null
        // Seeded with the present network reading.
        offlineSeen = !networkUp
        holds.restart()
        panelCollapsed.value = false
        // The state becomes Starting before open, so isActive holds for toggleMute and collapse
        // during the connect.
        mutable.value = VoiceModeState.Starting(roomId, sight = sightAtStart())
        try {
            // A cancelled attempt that is still the current one resets the center to idle.
            try {
                open(roomId, trigger, mine)
            } catch (cancelled: CancellationException) {
                // Another start has replaced this attempt, so the center now belongs to it. The
                // cancellation is passed on without resetting anything.
                if (mine !== attempt) throw cancelled
                abandon()
                throw cancelled
            }
        } finally {
            // Runs on success, failure and cancellation alike. This way a signOut waiting on
            // `settled` is never left to wait out its full timeout.
            mine.settled.complete(Unit)
        }
    }

    suspend fun end() = finish(VoiceSessionEndReason.UserEnded, VoiceEndTrigger.Button)

    /**
     * Ends any session for sign-out, then waits a bounded time for a start that was in flight
     * to settle.
     */
    suspend fun signOut() {
        // The attempt is captured before finish runs, so the wait targets the start that was in
        // flight when signOut was called.
        val pending = if (mutable.value is VoiceModeState.Starting) attempt else null
        finish(VoiceSessionEndReason.SignedOut)
        // Waits uncancellably, but no longer than SIGN_OUT_WAIT_MILLIS.
        pending?.let { withContext(NonCancellable) { withTimeoutOrNull(SIGN_OUT_WAIT_MILLIS) { it.settled.await() } } }
    }

    fun toggleMute() {
        val current = mutable.value
        if (!current.isActive) return
        userMuted = !userMuted
        // Only Starting and Live carry userMuted. For any other active state, the flag flips
        // without a new state being emitted.
        mutable.value = when (current) {
            is VoiceModeState.Starting -> current.copy(muted = userMuted)
            is VoiceModeState.Live -> current.copy(muted = userMuted)
            else -> current
        }
        // The microphone is applied after the state has been published, in its own coroutine.
        runtime.scope.launch { applyMicrophone() }
    }

    fun interrupt() = rpc(VoiceModeRpc.interrupt())

    fun commit() = rpc(VoiceModeRpc.commit())

    fun answerCard(id: String, answer: VoiceModeConfirmAnswerAnswer) = answerHeld(id, answer)

    fun dismissCallCard(key: String) = dismissHeld(key)

    suspend fun answerPick(id: String, attachmentIds: List<String>): VoicePickReply? = replyPick(id, attachmentIds)

    fun movePick(id: String, phase: VoicePickPhase) = pickMoved(id, phase)

    /** An interruption from the system began or ended. `lasting` means the OS never resumes us. */
    fun systemInterruption(began: Boolean, lasting: Boolean = false) {
        runtime.scope.launch { interrupted(VoiceRoomSignal.SystemInterruption(began, lasting)) }
    }

    /** Pulls the mic back after a brief interruption ends. True when it was granted. */
    suspend fun resumeAudio(): Boolean = reclaimAudio()

    /**
     * Called after the host resolves the foreground service: [running] tells whether it runs,
     * [reason] why it was refused. Reported only when the finding changes.
     */
    fun backgroundService(running: Boolean, reason: String? = null) {
        val current = mutable.value
        // Returns when the stored finding already matches. For example, backgroundRefused true
        // with running false gives true != false, so nothing is logged or re-emitted.
        if (!current.isActive || backgroundRefused != running) return
        backgroundRefused = !running
        if (running) logger.info("voice_mode_service_restored")
        else logger.warning("voice_mode_service_refused", mapOf("reason" to (reason ?: UNKNOWN)))
        mutable.value = when (current) {
            is VoiceModeState.Starting -> current.copy(backgroundRefused = backgroundRefused)
            is VoiceModeState.Live -> current.copy(backgroundRefused = backgroundRefused)
            else -> current
        }
    }

    /** A cellular call rang, was answered, or was released while a session was held. */
    override fun foreignCall(step: ForeignCallStep) {
        runtime.scope.launch {
            // This branches on the step returned by holds.ring, not on the raw step passed in.
            when (holds.ring(step)) {
                ForeignCallStep.Taken -> finish(VoiceSessionEndReason.Interrupted)
                ForeignCallStep.Ringing -> pause(VoiceModePauseReason.IncomingCall)
                ForeignCallStep.Released -> resume(VoiceModePauseReason.IncomingCall)
            }
        }
    }

    /** Clears an ended or refused session, returning the center to [VoiceModeState.Idle]. */
    fun dismiss() {
        val current = mutable.value
        // Idle is reached only from Ended or Refused. A Starting or Live session is left
        // untouched.
        if (current is VoiceModeState.Ended || current is VoiceModeState.Refused) mutable.value = VoiceModeState.Idle
    }

    /** The room's voice mode status, or null when the request fails. */
    suspend fun status(roomId: String): VoiceModeStatus? = try {
        ports.api.status(roomId)
    } catch (failure: ApiError) {
        // When the error has no code, its class name is logged instead.
        val code = failure.code ?: failure.javaClass.simpleName
        logger.warning("voice_mode_status_failed", mapOf("code" to code))
        null
    }

    internal fun refuse(roomId: String, code: String?) {
        mutable.value = VoiceModeState.Refused(roomId, code)
    }

    /** A start that was cancelled before it could finish: back to a clean slate. */
    private fun abandon() {
        // A fresh attempt object means the abandoned one no longer matches `attempt` in any
        // identity check.
        attempt = VoiceAttempt()
        intent = null
        mutable.value = VoiceModeState.Idle
        logger.info("voice_mode_start_cancelled")
    }

    internal fun update(change: (VoiceModeState.Live) -> VoiceModeState.Live) {
        // Does nothing unless the current state is Live, so a late change cannot act on a session
        // that has already ended.
        val live = mutable.value as? VoiceModeState.Live ?: return
        mutable.value = change(live)
    }

    /**
     * Whole seconds, clamped at zero. If `since` lies 2 s after the clock's instant, the result is
     * 0 rather than -2.
     */
    internal fun elapsed(live: VoiceModeState.Live): Long = Duration.between(live.since, runtime.clock.instant()).seconds.coerceAtLeast(0)

    companion object {
        const val CALL_IN_PROGRESS = "voice_mode_call_in_progress"
        const val MEDIA_FAILED = "voice_media_failed"
        const val NETWORK_LOST = "voice_mode_client_network_lost"
        const val RELAY_UNAVAILABLE = "voice_mode_relay_unavailable"

        // Bounds the sign-out wait to 5 s.
        private const val SIGN_OUT_WAIT_MILLIS = 5000L

        /** Reason reported when none is given. */
        private const val UNKNOWN = "unknown"
    }
}
