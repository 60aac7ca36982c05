package life.lifeos.core.livekitmedia

import life.lifeos.core.livekitffi.FfiFailure

/**
 * Holds the single voice room, so that a [close] which overtakes a [join] still
 * leaves the freshly connected room disconnected.
 */

public class VoiceRoomSlot<Room>(
    private val disconnect: suspend (Room) -> Unit,
) {
    private val lock = Any()
    private var closed = false
    private var current: Room? = null

    public val room: Room? get() = synchronized(lock) { current }

    /**
     * Connects and keeps, in ONE critical section: either the room is recorded
     * or it is disconnected after a `close()` that overtook the connect.
     */
    public suspend fun join(connect: suspend () -> Room): Room {
        // Fails fast, so no connect starts after close().
        if (synchronized(lock) { closed }) {
            throw FfiFailure("room_closed", "closed_before_connect")
        }
        // Runs outside the lock, so close() can slip in while this suspends.
        val fresh = connect()
        val swapped = synchronized(lock) {
            // Re-checked under the lock; a close() that overtook the connect leaves current unset.
            if (closed) null else fresh.also { current = it }
        }
        return swapped ?: run {
            // Nobody else holds this room, so it is disconnected here before failing.
            disconnect(fresh)
            throw FfiFailure("room_closed", "closed_while_connecting")
        }
    }

    /** Shuts out every later connect and returns the live room to leave. */
    public fun close(): Room? = synchronized(lock) {
        closed = true
        // Cleared, so a second close() returns null and the room is left once.
        current.also { current = null }
    }
}
