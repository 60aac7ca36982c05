/*
 * Supplies the secret-request feature's runtime from the app's shared services: the API client is
 * reused as it is, logging goes to a child logger named "secret-requests", and each manage request
 * becomes a push on the navigator.
 */
package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.navigation.TasksRoute
import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger

/** The production runtime, built from [AppServices]. */
internal class AppSecretRequestServices(private val services: AppServices) : SecretRequestServices {
    override val api: ApiClient = services.api
    override val logger: Logger = services.logger.child("secret-requests")

    override fun open(place: SecretRequestManage) {
        // Read at call time: the navigator may be absent.
        val navigator = services.navigator
        // Without a navigator, the call only logs a warning and returns, so nothing is pushed and
        // nothing is thrown.
        if (navigator == null) {
            logger.warning("secret_request_manage_unavailable", mapOf("reason" to "navigator_absent"))
            return
        }
        navigator.push(route(place))
    }

    /**
     * Secrets opens the Secrets section of settings, and Tasks opens the tasks route.
     */
    private fun route(place: SecretRequestManage): Route = when (place) {
        SecretRequestManage.Secrets -> SettingsSectionRoute(SettingsSection.Secrets)
        SecretRequestManage.Tasks -> TasksRoute
    }
}
