package life.lifeos.core.sync

import java.time.Duration
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.PinnedMessage
import life.lifeos.core.contracts.RoomPins

/**
 * On-disk shelf for opened-room timelines and their pin sets. At most [ROOMS] rooms are kept on
 * disk.
 */
class TimelineShelf(
    private val storage: SourceStorage,
) {
    private val cache = storage.cache
    private val shelf =
        SnapshotShelf(storage, PREFIX, ::evicted, ::pinsOf)

    /**
     * Notified with the id of a room whose shelved timeline was evicted. A no-op until wired.
     */
    @Volatile internal var onEvicted: (String) -> Unit = {}

    /**
     * The cache epoch already cleared of [LEGACY] entries, or `-1` while the cache has not been
     * inspected in this process.
     */
    private val prepared = AtomicLong(-1L)

    /**
     * Removes entries left under the [LEGACY] prefixes, once per cache epoch, then sweeps the
     * shelf.
     */
    suspend fun prepare() {
        val epoch = cache.epoch
        // The epoch is recorded before clearing starts, so a concurrent caller for the same epoch
        // returns at once without waiting for the clear. A new cache epoch runs it again.
        if (prepared.getAndSet(epoch) == epoch) return
        withContext(storage.io) {
            LEGACY.forEach { scope ->
                if (cache.keys(scope).isNotEmpty()) cache.removeMatching(scope)
            }
        }
        // Sweeping runs only when this call cleared a new epoch.
        sweep()
    }

    /**
     * Sweeps shelved rooms and pin sets against their kinds' limits and [EXPIRY].
     */
    internal suspend fun sweep() {
        shelf.sweep(listOf(ROOM, PINS))
    }

    suspend fun read(roomId: String): TimelineState? {
        // Legacy entries are cleared before the first timeline read of each cache epoch. readPins
        // does not do this.
        prepare()
        return shelf.read(ROOM, roomId, TimelineState.serializer())?.value
    }

    /**
     * Shelves a room's timeline.
     */
    suspend fun write(
        roomId: String,
        state: TimelineState,
        ticket: Long = shelf.ticket(),
    ) = shelf.write(ROOM, roomId, TimelineState.serializer(), state, ticket, false, false)

    fun ticket(): Long = shelf.ticket()

    /** Marks a room opened without rewriting its snapshot. */
    suspend fun opened(roomId: String) {
        shelf.mark(ROOM, roomId)
    }

    /** Clears the whole shelf. */
    suspend fun clear(): Boolean = shelf.clear()

    /** Bytes of the timeline shelf on disk. */
    fun bytes(): Long = cache.bytes(PREFIX)

    /**
     * Drops both the shelved timeline and the pins of a room.
     */
    suspend fun drop(roomId: String) {
        // The timeline and pin set are removed separately, so a failure between the two calls
        // leaves the pins shelved.
        shelf.remove(ROOM, roomId)
        shelf.remove(PINS, roomId)
    }

    /**
     * Pinned messages shelved for a room, or null when none are shelved.
     */
    suspend fun readPins(roomId: String): List<PinnedMessage>? =
        shelf.read(PINS, roomId, RoomPins.serializer())?.value?.pins

    /**
     * Persists pinned messages for a room. An empty list removes the shelved pins instead.
     */
    suspend fun writePins(
        roomId: String,
        pins: List<PinnedMessage>,
        ticket: Long = shelf.ticket(),
    ) {
        if (pins.isEmpty()) {
            // An empty list is never written; the shelved pin set is removed instead.
            shelf.remove(PINS, roomId)
            return
        }
        shelf.write(PINS, roomId, RoomPins.serializer(), RoomPins(pins), ticket, false)
    }

    /**
     * Reads and writes one room's timeline over this shelf; writes carry the ticket taken when the
     * room was last opened.
     */
    internal fun store(roomId: String): ProjectionStore<TimelineState> =
        object : ProjectionStore<TimelineState> {
            /** Ticket taken when the room was last opened. */
            @Volatile private var since = shelf.ticket()

            override fun opened() {
                since = shelf.ticket()
            }

            override suspend fun read(): TimelineState? = this@TimelineShelf.read(roomId)

            // Writes carry the ticket from the last opened() call, not a fresh one.
            override suspend fun write(state: TimelineState) = this@TimelineShelf.write(roomId, state, since)

            override suspend fun remove() = drop(roomId)
        }

    /**
     * Forwards the room id behind an evicted cache key to [onEvicted].
     */
    private fun evicted(keyPart: String) {
        // Keys that are not room timelines, such as pin sets, give no callback.
        roomOf(keyPart)?.let(onEvicted)
    }

    /**
     * The pin-set keys that belong to a room's timeline key; empty for any other key.
     */
    private fun pinsOf(keyPart: String): List<String> =
        roomOf(keyPart)?.let { listOf(SnapshotCache.safeName("$PREFIX${PINS.name}-$it")) } ?: emptyList()

    /**
     * The room id behind a cache key's remainder, or null when [keyPart] is not a room's timeline.
     */
    private fun roomOf(keyPart: String): String? {
        // The prefix is matched in its safeName form, the same form pinsOf builds for pin keys.
        val roomKey = SnapshotCache.safeName("$PREFIX${ROOM.name}-")
        return keyPart.takeIf { it.startsWith(roomKey) }?.removePrefix(roomKey)
    }

    companion object {
        const val PREFIX = "timeline-"
        const val ROOMS = 100

        val EXPIRY: Duration = Duration.ofDays(30)

        /**
         * Cache prefixes of an older layout, cleared by [prepare].
         */
        private val LEGACY = listOf("room-", "pins-")

        internal val ROOM =
            SnapshotKind(
                "room",
                ROOMS,
                expiry = EXPIRY,
            )
        /**
         * Pin sets take no count limit here, only the expiry.
         */
        internal val PINS =
            SnapshotKind(
                "pins",
                expiry = EXPIRY,
            )
    }
}
