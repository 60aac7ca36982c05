package life.lifeos.core.groupcalls

import life.lifeos.core.contracts.CallMedia

// Held group-call intents, keyed per room and per media type.
interface GroupCallIntents {
    /**
     * A room holds separate intents per media type, so keys include both.
     */
    fun key(roomId: String, media: CallMedia): String

    // Settles the held intent for the room's call of the given media type.
    fun settle(roomId: String, media: CallMedia)
}
