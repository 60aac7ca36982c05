package life.lifeos.feature.callscreen.group

import life.lifeos.core.calls.CallAudioRoute

import java.util.Locale

/**
 * Stable test ids for the in-call audio route controls.
 */
class AudioRouteIds(val control: String, val list: String, private val routePrefix: String) {
    /** One row per route the call offers, suffixed with the route name. */
    fun route(route: CallAudioRoute): String = "$routePrefix-${route.name.lowercase(Locale.ROOT)}"

    /**
     * Route ids start with the control id, so Group's speaker row reads
     * "group-call-audio-route-speaker".
     */
    companion object {
        /** Group call. */
        val Group = AudioRouteIds(
            control = "group-call-audio-route",
            list = "group-call-audio-routes",
            routePrefix = "group-call-audio-route",
        )

        /** Telegram call. */
        val Telegram = AudioRouteIds(
            control = "telegram-call-audio-route",
            list = "telegram-call-audio-routes",
            routePrefix = "telegram-call-audio-route",
        )
    }
}
