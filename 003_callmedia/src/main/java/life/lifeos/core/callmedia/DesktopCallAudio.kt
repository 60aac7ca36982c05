/*
 * Satisfies the CallAudio contract without reaching any audio hardware, so callers can activate,
 * route and toggle the speaker on desktop with no effect beyond warnings.
 */
package life.lifeos.core.callmedia

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.calls.CallAudioProfile
import life.lifeos.core.calls.CallAudioRoute
import life.lifeos.core.calls.CallMediaEvent
import life.lifeos.core.observability.Logger

/**
 * The desktop audio device, inert for now: activation holds nothing, and route or speaker
 * requests are logged as unsupported.
 */
class DesktopCallAudio(
    private val logger: Logger,
) : CallAudio {
    /**
     * No reference to the mutable flow is kept, so this state can never change and collectors only
     * ever see the default CallAudioState.
     */
    override val state: StateFlow<CallAudioState> = MutableStateFlow(CallAudioState()).asStateFlow()

    /**
     * The returned hold does nothing when invoked, and the events callback is never called.
     */
    override fun activate(
        profile: CallAudioProfile,
        events: (CallMediaEvent) -> Unit,
    ): CallAudioHold = CallAudioHold {}

    override fun select(route: CallAudioRoute) {
        logger.warning("call_audio_route_unsupported", mapOf("route" to route.name.lowercase()))
    }

    override fun setSpeaker(enabled: Boolean) {
        // Both speaker values share the route-unsupported event key and differ only in the route
        // field.
        logger.warning("call_audio_route_unsupported", mapOf("route" to if (enabled) "speaker" else "quiet"))
    }
}
