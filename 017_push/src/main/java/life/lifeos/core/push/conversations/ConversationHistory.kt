/*
 * Keeps a per-room conversation history, stored as one JSON list under a single key in
 * PushDefaults. Every change runs through edit under a shared lock. edit loads the list, drops
 * lines older than seven days and any room left empty, applies the change, prunes again, keeps 50
 * rooms and writes the result back. Unreadable stored data is logged and treated as empty.
 */
package life.lifeos.core.push.conversations

import java.time.Duration
import java.time.Instant
import kotlinx.serialization.builtins.ListSerializer
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger
import life.lifeos.core.push.PushDefaults

class ConversationHistory(
    private val defaults: PushDefaults,
    private val clock: () -> Instant,
    private val logger: Logger,
) {
    fun record(roomId: String, line: ConversationLine, previewVisible: Boolean): List<ConversationLine> =
        edit { rooms ->
            val current = rooms.firstOrNull { it.roomId == roomId }
            val existing = current?.lines.orEmpty()
            // Earlier lines are dropped once previews switch from visible to hidden.
            val previous = if (current?.previewVisible == true && !previewVisible) emptyList() else existing
            // An incoming line replaces an earlier one with the same non-null messageId. Lines
            // without an id are never deduplicated. The result is sorted by time and cut to the
            // newest 25.
            val lines = previous
                .filterNot { line.messageId != null && it.messageId == line.messageId }
                .plus(line)
                .sortedBy { it.atMillis }
                .takeLast(MAX_LINES)
            // Removing the room and re-appending it moves it to the end, so takeLast(MAX_ROOMS) in
            // edit keeps the most recently touched rooms.
            rooms.filterNot { it.roomId == roomId } + StoredRoom(roomId, previewVisible, lines)
        }.firstOrNull { it.roomId == roomId }?.lines.orEmpty()

    fun addOwn(roomId: String, text: String) {
        edit { rooms ->
            val current = rooms.firstOrNull { it.roomId == roomId } ?: StoredRoom(roomId, true, emptyList())
            val own = ConversationLine(text, clock().toEpochMilli())
            rooms.filterNot { it.roomId == roomId } + current.copy(lines = (current.lines + own).takeLast(MAX_LINES))
        }
    }

    fun clear(roomId: String) {
        edit { rooms ->
            rooms.filterNot { it.roomId == roomId }
        }
    }

    fun clearAll() {
        edit { emptyList() }
    }

    private fun edit(change: (List<StoredRoom>) -> List<StoredRoom>): List<StoredRoom> = synchronized(lock) {
        // Pruning before change hands it only fresh lines. Pruning after drops lines that change
        // added already expired, such as a record line stamped eight days ago.
        val next = live(change(live(stored()))).takeLast(MAX_ROOMS)
        defaults.setString(KEY, contractJson.encodeToString(rooms, next))
        next
    }

    private fun live(rooms: List<StoredRoom>): List<StoredRoom> {
        val oldest = clock().minus(maxAge).toEpochMilli()
        return rooms.map { room -> room.copy(lines = room.lines.filter { it.atMillis >= oldest }) }
            .filter { it.lines.isNotEmpty() }
    }

    private fun stored(): List<StoredRoom> {
        val raw = defaults.string(KEY)?.takeIf(String::isNotEmpty) ?: return emptyList()
        return try {
            contractJson.decodeFromString(rooms, raw)
        } catch (e: IllegalArgumentException) {
            logger.warning("push_history_unreadable")
            emptyList()
        }
    }

    private companion object {
        const val KEY = "lifeos.push.conversations"
        const val MAX_LINES = 25
        const val MAX_ROOMS = 50
        val maxAge: Duration = Duration.ofDays(7)
        val rooms = ListSerializer(StoredRoom.serializer())
        val lock = Any()
    }
}
