package life.lifeos.feature.conversation.voicemode

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.VoiceModeConfirmAnswerAnswer
import life.lifeos.core.contracts.VoiceModeStatus
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.featurekit.voicemode.VoiceLaunches
import life.lifeos.core.voicemode.ScreenGrant
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.refreshSight
import life.lifeos.core.voicemode.screenRefused
import life.lifeos.core.voicemode.showScreen
import life.lifeos.core.voicemode.stopScreen
import life.lifeos.core.voicemode.switchCamera
import life.lifeos.core.voicemode.toggleCamera

/**
 * The voice-mode side of one open conversation: whether the server serves it,
 * its status, and the center's state. Every control is a no-op without a center.
 */
class ConversationVoice(
    val roomId: String,
    private val center: VoiceModeCenter?,
    features: StateFlow<Set<ServerFeature>>,
) : VoiceControls {
    /** The server's declared features. */
    val features: StateFlow<Set<ServerFeature>> = features

    private val mutableStatus = MutableStateFlow<VoiceModeStatus?>(null)

    /**
     * The server's status for this room. Null until we have one, or where the
     * server does not serve voice mode.
     */
    val status: StateFlow<VoiceModeStatus?> = mutableStatus.asStateFlow()

    /** The center's session state; idle when there is no center. */
    val state: StateFlow<VoiceModeState> = center?.state ?: MutableStateFlow(VoiceModeState.Idle)

    /** Whether the given state belongs to this room. */
    fun here(current: VoiceModeState): Boolean = current.roomId == roomId

    /** True once the server has declared voice mode. */
    val served: Boolean get() = ServerFeature.VoiceMode in features.value

    /**
     * Refresh the status for this room. Nothing happens without a center; the
     * status is cleared where the server does not serve voice mode.
     */
    suspend fun refresh() {
        // Only this method writes the status, so without a center it stays null.
        val center = center ?: return
        // Clears a status kept from an earlier refresh, so it does not outlive the server
        // withdrawing voice mode.
        if (!served) {
            mutableStatus.value = null
            return
        }
        center.refreshSight()
        // Replaces the status whole on every refresh that gets this far.
        mutableStatus.value = center.status(roomId)
    }

    /**
     * The pending launch trigger for this room, or null where the server does
     * not serve voice mode. Refreshes the status first.
     */
    suspend fun take(launches: VoiceLaunches): VoiceModeTrigger? {
        // Checked before taking, so while voice mode is not served a pending trigger stays in
        // launches for a later call.
        if (!served) return null
        // The status is refreshed before the trigger is taken, so it is current when the caller
        // acts on that trigger.
        refresh()
        return launches.take(roomId)
    }

    /** Start a session here from the button. */
    override fun start() = start(VoiceModeTrigger.Button)

    /** Start a session here, stating how. */
    fun start(trigger: VoiceModeTrigger) {
        center?.launchStart(roomId, trigger)
    }

    /**
     * Ends the center's session whatever room it belongs to, since no room is passed.
     */
    override fun end() {
        center?.launchEnd()
    }

    /** Toggle the microphone mute. */
    override fun toggleMute() {
        center?.toggleMute()
    }

    /** Stop the assistant mid-sentence. */
    override fun interrupt() {
        center?.interrupt()
    }

    /** Commit the current turn without waiting. */
    override fun answerNow() {
        center?.commit()
    }

    /** Put a card away without answering it. */
    override fun dismiss() {
        center?.dismiss()
    }

    /** Answer a card this screen is showing. */
    override fun answerCard(id: String, answer: VoiceModeConfirmAnswerAnswer) {
        center?.answerCard(id, answer)
    }

    /** Resume the session's audio; false without a center. */
    override suspend fun resumeAudio(): Boolean {
        val center = center ?: return false
        return center.resumeAudio()
    }

    /** Switch the camera on or off. */
    override fun toggleCamera() {
        center?.toggleCamera()
    }

    /** Flip the lens. */
    override fun switchCamera() {
        center?.switchCamera()
    }

    /** Share a screen the user just agreed to share. */
    override fun showScreen(grant: ScreenGrant) {
        center?.showScreen(grant)
    }

    /** Stop sharing the screen. */
    override fun stopScreen() {
        center?.stopScreen()
    }

    /** Report that the user refused screen sharing. */
    override fun screenRefused() {
        center?.screenRefused()
    }
}
