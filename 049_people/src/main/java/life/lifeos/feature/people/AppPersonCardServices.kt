/*
 * Builds the person card's dependencies from the app-wide services, mostly by passing along shared
 * instances. Each value is read once at construction, so an instance keeps the messenger, block
 * store and scope it started with.
 */
package life.lifeos.feature.people

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.Notices
import life.lifeos.core.featurekit.openDirectChatOrThrow
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.featurekit.people.PersonBlocks
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi

/** Adapts the app-wide dependencies to the People screen's minimal contract. */
class AppPersonCardServices(private val services: AppServices) : PersonCardServices {
    override val messenger: MessengerApi = services.messenger
    override val notices: Notices = Notices.of(services, COMPONENT)
    override val logger: Logger = services.logger.child(COMPONENT)
    override val blocks: PersonBlocks = services.personBlocks
    /**
     * Each instance builds its own block flow, wired to the app services' ports and run on the
     * app's main scope.
     */
    override val blocking: PersonBlockFlow =
        PersonBlockFlow(PersonBlockFlow.Ports(services), services.mainScope)

    override suspend fun openDirectChat(personId: String) {
        services.openDirectChatOrThrow(personId)
    }

    private companion object {
        const val COMPONENT = "person-card"
    }
}
