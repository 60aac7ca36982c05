/*
 * Builds the dependencies shared by the Tenants and Platform APIs around one ApiClient, which both
 * API wrappers use. The request-id and clock functions are copied from a Sources value when the
 * object is built.
 */
package life.lifeos.feature.administration.support

import java.time.Instant
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiClient
import life.lifeos.feature.administration.api.PlatformApi
import life.lifeos.feature.administration.api.TenantsApi

/**
 * Everything Tenants and Platform both need, assembled once from `AppServices`.
 */
class AdministrationEnvironment(
    client: ApiClient,
    val reporter: AdministrationReporter,
    val navigator: () -> Navigator?,
    private val sources: Sources = Sources(),
) {
    val tenants: TenantsApi = TenantsApi(client)
    val platform: PlatformApi = PlatformApi(client)
    val newRequestId: () -> String = sources.newRequestId
    val now: () -> Instant = sources.now

    companion object {
        /**
         * The navigator is read through a lambda, so each call sees the services' current
         * navigator. Only the clock comes from services.timeEnvironment, and newRequestId keeps
         * the Sources default.
         */
        fun of(services: AppServices): AdministrationEnvironment = AdministrationEnvironment(
            client = services.api,
            reporter = AdministrationReporter.of(services),
            navigator = { services.navigator },
            sources = Sources(now = services.timeEnvironment::now),
        )
    }
}
