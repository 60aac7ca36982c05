package life.lifeos.core.calls

import java.util.Collections
import kotlin.jvm.Volatile
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.CallIce
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.CallSignalReject
import life.lifeos.core.observability.Logger

/** Stage des aktiven Anrufs aus Sicht eines fremden Raums. */
internal fun ActiveCall?.foreignStage(): ForeignCallStage = when {
    this == null || isOver() -> ForeignCallStage.None
    // An outgoing call in Ringing falls through to Live here.
    incoming && phase == ActiveCall.Phase.Ringing -> ForeignCallStage.Ringing
    else -> ForeignCallStage.Live
}

/// The owner of one call slot.
///
/// The active call is a value, not a set of flags: one immutable value swapped
/// whole, so everything observing [call] sees the same state.
class CallCenter(
    internal val api: CallsApi,
    internal val logger: Logger,
    internal val ports: CallMediaPorts,
    internal val runtime: CallRuntime,
) : CallSlot {
    private val state = MutableStateFlow<ActiveCall?>(null)
    val call: StateFlow<ActiveCall?> = state.asStateFlow()

    /// The other call slot, consulted before a call starts here.
    @Volatile
    var otherCall: CallSlot = CallSlot.idle

    private val foreignSteps = ForeignCallSteps { otherCall }

    internal var active: ActiveCall?
        get() = state.value
        set(value) {
            state.value = value
            foreignSteps.moved(value.foreignStage())
        }
    internal var work = CallWork()

    /// Teardown signal deliveries still in flight; [settleDeliveries] waits
    /// on them.
    internal val deliveries: MutableSet<Job> = Collections.synchronizedSet(mutableSetOf())

    /// True once a call holds the slot and has not ended.
    override val isCallInProgress: Boolean
        get() = active?.isOver == false

    /// Places an outgoing call. Refuses to stack on an existing one and
    /// refuses inside another slot's call.
    suspend fun start(roomId: String, media: CallMedia, peerName: String?) {
        detached("start") {
            if (active?.isOver == false) return@detached
            if (otherCall.isCallInProgress) {
                refuseWhileOtherCall(roomId, media, peerName)
                return@detached
            }

            val isVideo = media == CallMedia.Video
            val attempt = CallAttempt(CallIdentifier.make(), ports.makeEngine())
            active = ActiveCall(
                callId = attempt.callId,
                roomId = roomId,
                media = media,
                incoming = false,
                peerName = peerName,
                phase = ActiveCall.Phase.Inviting,
                camera = isVideo,
            )
            attempting(attempt) {
                attempt.engine.blocker()?.let { throw it }
                // The invite reply carries the ICE servers the engine is
                // prepared with.
                val invite = inviting(attempt, roomId, media)
                attempt.announced = true
                val ice = CallIce(iceServers = invite.iceServers, relayOnly = invite.relayOnly)
                if (prepareEngine(attempt, ice, isVideo)) {
                    invited(attempt.callId)
                }
            }
        }
    }

    /// Answers a ringing call, with the camera on only if asked for and the
    /// call is a video call.
    suspend fun accept(video: Boolean) {
        detached("accept") {
            val current = active
            if (current == null || !current.incoming || current.phase != ActiveCall.Phase.Ringing) return@detached

            active = current.copy(
                phase = ActiveCall.Phase.Connecting,
                camera = video && current.media == CallMedia.Video,
            )
            work.ringing?.cancel()
            val attempt = CallAttempt(current.callId, ports.makeEngine())
            attempting(attempt) {
                attempt.engine.blocker()?.let {
                    refuse(current.callId, it)
                    return@attempting
                }
                val answer = api.accept(current.callId)
                attempt.announced = true
                val ice = CallIce(iceServers = answer.iceServers ?: emptyList(), relayOnly = answer.relayOnly)
                // Only once the engine is prepared is the call answered.
                if (prepareEngine(attempt, ice, current.camera)) {
                    answered(current.callId)
                }
            }
        }
    }

    /// Declines a ringing incoming call.
    suspend fun decline() {
        val current = active ?: return
        if (current.incoming && current.phase == ActiveCall.Phase.Ringing) {
            finish(CallEnd.Declined)
            deliver(CallSignalReject(current.callId), current.callId)
        }
    }

    /// Ends the call in any live state; on a ring it declines. The call ends
    /// locally at once and the end signal is delivered afterwards.
    suspend fun hangUp() {
        val current = active ?: return
        if (current.isOver) return
        if (current.incoming && current.phase == ActiveCall.Phase.Ringing) {
            decline()
            return
        }
        finish(CallEnd.HungUp)
        deliver(CallSignalEnd(current.callId), current.callId)
    }

    /// Toggles the microphone, on both the live session and the recorded
    /// call state.
    fun toggleMicrophone() {
        val current = active ?: return
        if (current.isOver) return
        val muted = !current.microphone
        work.engine?.setMicrophone(muted)
        work.relaySession?.setMicrophone(muted)
        active = current.copy(microphone = muted)
    }

    /// Toggles the outgoing camera. A video call whose camera is off is still
    /// a video call, so this lands on the engine, never on the media kind. A
    /// request the device cannot stream reads back off and surfaces a notice.
    fun toggleCamera() {
        val current = active ?: return
        if (current.media != CallMedia.Video) return
        if (current.isOver) return

        val wanted = !current.camera
        work.relaySession?.setCamera(wanted)
        val granted = work.engine?.setCamera(wanted) ?: wanted
        val denied = wanted && !granted
        active = current.copy(
            camera = granted,
            notice = if (denied) CallNotice.CameraUnavailable else current.notice,
        )
    }

    /// Switches between the front and back cameras on the engine and the
    /// relay session.
    fun switchCamera() {
        work.engine?.switchCamera()
        work.relaySession?.switchCamera()
    }

    /// Toggles the receive path between earpiece and speaker: asks for the
    /// opposite of where audio plays now.
    fun toggleSpeaker() {
        val current = active ?: return
        if (current.isOver) return
        val routeToSpeaker = current.route != CallAudioRoute.Speaker
        work.speakerChoice = routeToSpeaker
        work.engine?.setSpeaker(routeToSpeaker)
        work.relaySession?.setSpeaker(routeToSpeaker)
    }

    /// Minimizes to the pip overlay when the call allows it.
    fun minimize() = update { if (it.canMinimize) it.copy(minimized = true) else it }

    /// Re-expands from the pip overlay.
    fun expand() = update { if (it.minimized) it.copy(minimized = false) else it }

    /// Dismisses the one-shot camera-unavailability notice.
    fun clearNotice() = update { if (it.notice != null) it.copy(notice = null) else it }

    /// Dismisses an ended call.
    fun dismiss() {
        if (active?.isOver == true) active = null
    }

    /// Waits for the teardown deliveries to finish, bounded by [limit] so a
    /// stop cannot wedge on a network call that will not answer.
    suspend fun settleDeliveries(limit: Duration = settleLimit) {
        withTimeoutOrNull(limit) { deliveries.toList().joinAll() }
    }

    /// Rewrites the active call, if any.
    internal fun update(change: (ActiveCall) -> ActiveCall) {
        active = active?.let(change)
    }

    companion object {
        /// Interval between keepalives.
        val keepaliveInterval: Duration = 30.seconds

        /// How long a call may ring.
        val ringingTimeout: Duration = 60.seconds

        /// The default bound on waiting for teardown deliveries.
        val settleLimit: Duration = 3.seconds
    }
}
