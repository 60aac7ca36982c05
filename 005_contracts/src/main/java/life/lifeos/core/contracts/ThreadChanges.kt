package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Incremental thread sync payload together with the thread root and its room.
 */
@Serializable
data class ThreadChanges(
    /** Timestamp when the thread was closed; null while it is open. */
    @EncodeDefault val closedAt: String? = null,
    /** True when additional pages are available beyond [nextAfterSequence]. */
    val hasMore: Boolean,
    /** Thread hidden set for the current viewer; omitted from output when null. */
    val hidden: List<String>? = null,
    /** Thread icon. */
    @EncodeDefault val icon: String? = null,
    /** Non-root replies for this thread; unreadable entries are skipped when decoding. */
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<RoomMessage>,
    /** Thread name. */
    @EncodeDefault val name: String? = null,
    /** Cursor for the next thread-scoped sync page. */
    val nextAfterSequence: String,
    /** Per-peer thread read marker; omitted from output when null. */
    val peerRead: StreamPeerRead? = null,
    /** Thread reaction changes; unreadable entries are skipped when decoding. */
    @Serializable(with = TolerantListSerializer::class)
    val reacted: List<RoomMessage>,
    /** Reaction cursor for pull continuity. */
    val reactionCursor: String,
    /** Room the thread belongs to. */
    val room: RoomInfo,
    /** Thread root message. */
    val root: RoomMessage,
    /** Per-thread unread count for the current viewer; omitted from output when null. */
    val threadUnreadCount: Long? = null
)
