package life.lifeos.core.callmedia

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.calls.CallAudioProfile
import life.lifeos.core.calls.CallAudioRoute
import life.lifeos.core.calls.CallMediaEvent

/**
 * Call-audio controller surface: activation, output selection and the
 * speaker switch.
 */
interface CallAudio {
    /**
     * What is actually connected: the active route, the addressable outputs
     * that exist right now, whether the route was interrupted, and whether
     * the call is still lasting.
     */
    val state: StateFlow<CallAudioState>

    /**
     * Activates call audio for [profile] and returns a hold that keeps it
     * active until released. Reactions are delivered through [events].
     */
    fun activate(
        profile: CallAudioProfile,
        events: (CallMediaEvent) -> Unit = {},
    ): CallAudioHold

    /** Selects [route]. */
    fun select(route: CallAudioRoute)

    /** Speaker on or off. */
    fun setSpeaker(enabled: Boolean)

    /** Re-takes the call's audio focus during the call. */
    fun reclaimFocus(): Boolean = true
}
