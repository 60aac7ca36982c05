package life.lifeos.feature.organizations.support

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiClient
import life.lifeos.feature.organizations.api.OrganizationsApi
import life.lifeos.feature.organizations.api.PlatformAdministrationApi

/**
 * What the organizations slice draws on: its APIs, the reporter for faults, and the host's
 * navigation, current user and intents.
 */
class OrganizationsEnvironment(
    /** The client both APIs are built on. */
    client: ApiClient,
    /** The surface a fault counts as. */
    val reporter: AdministrationReporter,
    links: AppLinks,
) {
    val organizations = OrganizationsApi(client)
    val platform = PlatformAdministrationApi(client)

    /**
     * Read on each call, so the navigator the host holds at that moment is used rather than one
     * captured at construction.
     */
    val navigator: () -> Navigator? = links.navigator
    /**
     * Asks the session on each call; null when its current phase has no user.
     */
    val currentUserId: suspend () -> String? = links.currentUserId

    val intents: IntentLedger = links.intents

    companion object {
        fun of(services: AppServices): OrganizationsEnvironment = OrganizationsEnvironment(
            client = services.api,
            reporter = AdministrationReporter.of(services),
            links = AppLinks(
                navigator = { services.navigator },
                currentUserId = { services.session.currentPhase().user?.id },
                intents = services.intents,
            ),
        )
    }
}
