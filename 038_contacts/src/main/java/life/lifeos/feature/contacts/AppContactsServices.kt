/*
 * Hands the contact book the app's messenger and sync sleeper, plus notices and a logger scoped to
 * the contacts component, and forwards direct-chat opening to the app services.
 */
package life.lifeos.feature.contacts

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.Notices
import life.lifeos.core.featurekit.openDirectChatOrThrow
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper

/**
 * Adapts the live [AppServices] to the contact book's [ContactsServices].
 */
internal class AppContactsServices(private val services: AppServices) : ContactsServices {

  override val messenger: MessengerApi = services.messenger
  override val notices: Notices = Notices.of(services, COMPONENT)
  /**
   * Child logger tagged with the same component name as the notices, so both report under
   * contacts.
   */
  override val logger: Logger = services.logger.child(COMPONENT)
  override val sleeper: Sleeper = services.sync.sleeper

  override suspend fun openDirectChat(personId: String) {
    services.openDirectChatOrThrow(personId)
  }

  private companion object {
    private const val COMPONENT = "contacts"
  }
}
