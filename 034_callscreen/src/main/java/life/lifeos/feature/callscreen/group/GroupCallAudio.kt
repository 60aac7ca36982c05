package life.lifeos.feature.callscreen.group

import life.lifeos.core.callmedia.CallAudioState
import life.lifeos.core.calls.CallAudioRoute
import life.lifeos.core.strings.StringKeys

/**
 * How the group call's audio output reads to the user.
 */
object GroupCallAudio {
    /**
     * Whether the button is interactive: a route is known and there is more
     * than one to pick between.
     */
    fun offersChoice(state: CallAudioState): Boolean = state.route != null && state.available.size > 1

    /** The string key naming a route. */
    fun name(route: CallAudioRoute) =
        when (route) {
            // No else branch, so a new CallAudioRoute will not compile until it gets a string key
            // here.
            CallAudioRoute.Earpiece -> StringKeys.nativeCallRouteEarpiece
            CallAudioRoute.Speaker -> StringKeys.nativeCallRouteSpeaker
            CallAudioRoute.Headset -> StringKeys.nativeCallRouteHeadset
            CallAudioRoute.Bluetooth -> StringKeys.nativeCallRouteBluetooth
        }

    /** The stable test id for a route row. */
    fun testId(route: CallAudioRoute): String = AudioRouteIds.Group.route(route)
}
