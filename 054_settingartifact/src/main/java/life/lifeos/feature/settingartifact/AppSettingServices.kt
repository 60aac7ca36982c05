/*
 * Adapts the app-wide AppServices into the SettingServices the setting artifact uses. It builds a
 * remote decision API and a feature-named logger and coroutine scope, and passes surface lookup,
 * intent keys, room checks and navigation on to the shared services.
 */
package life.lifeos.feature.settingartifact

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.navigation.Route
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.contracts.RoomInfoPurpose

/** The [SettingServices] backed by the app's [AppServices]. */
class AppSettingServices(private val services: AppServices) : SettingServices {
    override val api: SettingDecisionApi = RemoteSettingDecisionApi(services.api)
    override val logger: Logger = services.logger.child("setting-artifact")
    override val work: CoroutineScope = services.featureScope("setting-artifact")
    /**
     * A getter, so each read goes back to services.localizer; the three values above are fixed at
     * construction.
     */
    override val localizer: Localizer get() = services.localizer

    override fun owner(surface: String): SettingSurfaceOwner? = services.contributions.settingSurface(surface)

    override fun clientRequestId(intent: String): String =
        services.intents.key(INTENT_SCOPE, intent)

    /**
     * Uses the same INTENT_SCOPE as clientRequestId, so an intent is keyed and settled in one
     * scope.
     */
    override fun settle(intent: String) = services.intents.settle(INTENT_SCOPE, intent)

    /**
     * False when the timeline state, its room or the purpose is null, since null is not in
     * PERSONAL.
     */
    override fun personal(roomId: String): Boolean =
        services.timelines.timeline(roomId).state.value?.room?.purpose in PERSONAL

    override fun open(route: Route) {
        val nav = services.navigator
        // With no navigator the route is dropped and only a warning is logged, so the caller sees
        // no failure.
        if (nav == null) {
            logger.warning("setting_screen_unavailable", mapOf("reason" to "navigator_absent"))
            return
        }
        nav.push(route)
    }

    private companion object {
        const val INTENT_SCOPE = "setting-decision"

        /** The room purposes counted as personal. */
        val PERSONAL: Set<RoomInfoPurpose> =
            setOf(RoomInfoPurpose.Main, RoomInfoPurpose.Lifeos, RoomInfoPurpose.Agent)
    }
}
