/*
 * Gathers what the setting cards take from the app, so the model can be built and tested without
 * it. clientRequestId and settle keep a retried decision under one id until it is answered.
 * personal tells whether the user may decide a card in that room.
 */
package life.lifeos.feature.settingartifact

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.navigation.Route
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/** What the setting card needs from the app: its api, the surface owners, intents and navigation. */
interface SettingServices {
    val api: SettingDecisionApi
    val logger: Logger
    /** Where the cards' reads and decisions run. */
    val work: CoroutineScope
    val localizer: Localizer

    /** The owner registered for [surface], or null when no feature serves it. */
    fun owner(surface: String): SettingSurfaceOwner?

    /** The client request id of [intent], stable until the intent is settled. */
    fun clientRequestId(intent: String): String

    /** Closes [intent], so the next same intent gets a fresh request id. */
    fun settle(intent: String)

    /** Whether [roomId] is one of the user's own rooms. */
    fun personal(roomId: String): Boolean

    /**
     * Navigates to route; the card calls this through the model when tapped.
     */
    fun open(route: Route)
}
