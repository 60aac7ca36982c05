/*
 * Declares what the contact models need from the app: the messenger API, toast notices, a logger,
 * a sleeper for timed waits, and a way to open a direct chat. The test supplies its own version.
 */
package life.lifeos.feature.contacts

import life.lifeos.core.featurekit.Notices
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper

/** The dependencies the contact book and the add sheet need. */
internal interface ContactsServices {
    val messenger: MessengerApi
    val notices: Notices
    val logger: Logger
    val sleeper: Sleeper

    /** Opens the direct chat with this person, creating the room when none exists. Throws when it
     *  cannot — the caller owns the notice. */
    suspend fun openDirectChat(personId: String)
}
