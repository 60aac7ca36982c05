package life.lifeos.feature.people

import java.time.Instant

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.Sleeper

/** Chat controls and direct-chat routing for the person card. */
interface PersonChatServices {
    val messenger: MessengerApi
    val preferences: RoomPreferenceWriter
    val logger: Logger
    val work: CoroutineScope
    /**
     * A function rather than a value, so each read gets the current instant and tests can fix it.
     */
    val now: () -> Instant
    /**
     * Pairs with now for timed waits.
     */
    val sleeper: Sleeper

    /** Returns the direct chat with this peer, creating the room when needed. Throws when it
     *  cannot — the caller owns the notice. */
    suspend fun ensureDirectChat(personId: String): String
}
