package life.lifeos.core.callmedia

import life.lifeos.core.calls.CallAudioRoute

/**
 * What is actually connected, for the selector and for the call screen.
 */
data class CallAudioState(
    /** The output audio is routed to, if any. */
    val route: CallAudioRoute? = null,
    /** Outputs that exist right now. */
    val available: List<CallAudioRoute> = emptyList(),
    /** Whether the route was interrupted. */
    val interrupted: Boolean = false,
    /** Whether a call with held audio is currently lasting. */
    val lasting: Boolean = false,
)
