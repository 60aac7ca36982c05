package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.StreamPeerRead
import life.lifeos.core.contracts.ThreadChanges
import life.lifeos.core.contracts.ThreadSnapshot
import life.lifeos.core.sync.SequenceOrder
import life.lifeos.core.sync.SyncFailure
import life.lifeos.core.sync.TimelineCursors
import life.lifeos.core.sync.withoutUnseen

/**
 * The replica of a thread's root and replies. [cursors] tracks both page frontiers (message
 * sequence and reaction cursor) so [apply] can refuse a server that goes back or makes no progress.
 *
 * All transitions are pure and return a new state.
 */
data class ThreadState(
    val room: RoomInfo,
    val root: RoomMessage,
    val messages: List<RoomMessage>,
    val olderThan: String?,
    val peerRead: StreamPeerRead?,
    val unreadCount: Long?,
    val cursors: TimelineCursors,
) {
    /**
     * Snapshot messages go through merged so duplicate ids collapse and order follows sequence; an
     * empty snapshot starts the sequence frontier at "0".
     */
    constructor(snapshot: ThreadSnapshot) : this(
        room = snapshot.room,
        root = snapshot.root,
        messages = merged(emptyList(), snapshot.messages),
        olderThan = snapshot.olderThan,
        peerRead = snapshot.peerRead,
        unreadCount = snapshot.threadUnreadCount,
        cursors = TimelineCursors(latestSequence(snapshot.messages), snapshot.reactionCursor),
    )

    /**
     * The older page goes first so held copies win on shared ids; cursors stay put because older
     * pages never move the frontiers.
     */
    fun applyOlder(page: ThreadSnapshot) = copy(
        messages = merged(page.messages, messages),
        olderThan = page.olderThan,
    )

    fun apply(page: ThreadChanges): ThreadState {
        // Neither frontier may move backwards, and a page that claims more must advance one.
        val next = TimelineCursors(page.nextAfterSequence, page.reactionCursor)
        if (SequenceOrder.less(next.afterSequence, cursors.afterSequence) ||
            SequenceOrder.less(next.afterReaction, cursors.afterReaction)
        ) {
            throw SyncFailure.CursorWentBack
        }
        // A page claiming more while leaving both cursors unchanged would be requested again
        // without end.
        if (page.hasMore && next == cursors) throw SyncFailure.NoProgress
        // Prefer the reloaded root from the reaction batch over the page's root.
        val newRoot = page.reacted.firstOrNull { it.id == root.id } ?: page.root
        // Only reactions to messages this replica already holds are merged.
        val known = (listOf(root) + messages + page.messages).map { it.id }.toSet()
        // A null peerRead keeps the previous one, but unreadCount is taken as-is, even null.
        // Hidden ids are removed after merging.
        return copy(
            room = page.room,
            root = newRoot,
            messages = merged(
                messages,
                page.messages + page.reacted.filter { it.id != newRoot.id && it.id in known },
            )
                .withoutUnseen(page.hidden ?: emptyList(), null),
            peerRead = page.peerRead ?: peerRead,
            unreadCount = page.threadUnreadCount,
            cursors = next,
        )
    }

    fun forget(messageId: String) = copy(messages = messages.withoutUnseen(listOf(messageId), null))

    /**
     * Messages outside this thread are ignored unless already held, so edits to held replies still
     * land.
     */
    fun apply(message: RoomMessage) = when {
        message.id == root.id -> copy(root = message)
        message.threadRootId != root.id && messages.none { it.id == message.id } -> this
        else -> copy(messages = merged(messages, listOf(message)))
    }

    companion object {
        fun latestSequence(messages: List<RoomMessage>): String =
            SequenceOrder.max(messages.map { it.sequence }) ?: "0"

        /** Later messages replace earlier ones with the same id; the result is ordered by sequence. */
        internal fun merged(base: List<RoomMessage>, incoming: List<RoomMessage>): List<RoomMessage> =
            (base + incoming)
                .associateBy { it.id }
                .values
                .sortedWith { a, b ->
                    when {
                        // Equal sequences compare as 0; the stable sort then keeps each id's
                        // first-seen position.
                        SequenceOrder.less(a.sequence, b.sequence) -> -1
                        SequenceOrder.less(b.sequence, a.sequence) -> 1
                        else -> 0
                    }
                }
    }
}
