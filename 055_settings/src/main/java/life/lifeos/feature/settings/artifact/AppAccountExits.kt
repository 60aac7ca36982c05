package life.lifeos.feature.settings.artifact

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.account.unsentBeforeSignOut
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.navigation.Route
import life.lifeos.feature.settings.security.leaveSession

/** Account exits backed by the app's services; opening a route fails with a named refusal when no navigator is present. */
public class AppAccountExits(private val services: AppServices) : AccountExits {
    override fun signOut() = services.leaveSession()

    override suspend fun unsent(): Int = services.unsentBeforeSignOut()

    override fun open(route: Route) {
        // The refusal is thrown only when there is no navigator. When a navigator is present, the
        // route is pushed.
        services.navigator?.push(route) ?: throw settingRefusal("setting_unavailable", "reason" to "navigator_absent")
    }
}
