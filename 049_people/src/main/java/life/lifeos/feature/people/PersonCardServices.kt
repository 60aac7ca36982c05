package life.lifeos.feature.people

import life.lifeos.core.featurekit.Notices
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.featurekit.people.PersonBlocks
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi

/** The dependencies the person card needs. */
interface PersonCardServices {
    /**
     * The app adapter fills every member from AppServices; a test double can supply its own.
     */
    val messenger: MessengerApi
    val notices: Notices
    val logger: Logger

    val blocks: PersonBlocks

    /**
     * Held alongside blocks; the app adapter builds one per adapter instance.
     */
    val blocking: PersonBlockFlow

    /** Opens a direct chat with this peer, creating the room when none exists. Throws when it
     *  cannot — the caller owns the notice. */
    suspend fun openDirectChat(personId: String)
}
