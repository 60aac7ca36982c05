package life.lifeos.core.sync

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.MainRoomSnapshot

/**
 * No field has a default, so decoding fails unless every key is present.
 */
@Serializable
data class TimelineGap(
    val before: String,
    val freshFrom: String,
    val open: Boolean,
)

fun TimelineState.placing(snapshot: MainRoomSnapshot): TimelineState {
    val fresh = TimelineState(snapshot)
    // An empty snapshot keeps no loaded message as newer.
    val newer = if (snapshot.messages.isEmpty()) {
        emptyList()
    } else {
        messages.filter { SequenceOrder.less(fresh.cursors.afterSequence, it.sequence) }
    }
    return stalePieceAbove(fresh, snapshot).mergeMessages(newer)
}

// Carries the already loaded main-room messages older than the fresh snapshot into it and marks
// the boundary between them with a gap.
private fun TimelineState.stalePieceAbove(
    fresh: TimelineState,
    snapshot: MainRoomSnapshot,
): TimelineState {
    val oldest = fresh.messages.firstOrNull { it.threadRootId == null } ?: return fresh
    // No older cursor: the snapshot starts at the room start, so nothing older is carried.
    if (snapshot.olderThan == null) return fresh
    // An open gap means the messages below it are not connected to the loaded history; drop them first.
    val base = gap?.takeIf { it.open }?.let(this::droppingAbove) ?: this
    val oldLoaded = base.messages.filter { SequenceOrder.less(it.sequence, oldest.sequence) }
    val stale = oldLoaded.withoutUnseen(emptyList(), fresh.historyClearedThrough)
    // Thread replies alone are not carried and get no gap.
    if (stale.none { it.threadRootId == null }) return fresh

    // The last loaded main-room message at or before the loaded cursor; the gap is open when there
    // is none or it lies below the snapshot's oldest message.
    val root = base.messages.lastOrNull { it.threadRootId == null && !SequenceOrder.less(base.cursors.afterSequence, it.sequence) }
    val open = root == null || SequenceOrder.less(root.sequence, oldest.sequence)
    // Finished runs of the carried messages stay unless the fresh snapshot already knows them.
    val staleIds = stale.map { it.id }.toHashSet()
    val lost = base.executions.filterValues { it.status.isTerminal && it.messageId in staleIds && it.id !in fresh.executions }
    // olderThan comes from the loaded state, so paging continues below the carried messages.
    return fresh.copy(executions = lost + fresh.executions, olderThan = base.olderThan)
        .mergeMessages(stale)
        .copy(gap = TimelineGap(before = oldest.id, freshFrom = oldest.sequence, open = open))
}

// Merges an older page into the timeline and moves the gap down to the page's lowest main-room
// message, or removes it once the page reaches the loaded history or the start of the room.
fun TimelineState.fillingGap(page: MainRoomSnapshot): TimelineState {
    val current = gap ?: return this
    val floor = page.messages
        .filter { it.threadRootId == null }
        .minOfWithOrNull(SEQUENCE) { it.sequence }
    // No older cursor: the page reaches the start of the room.
    val reached = page.olderThan == null
    val small = messages.filter { it.threadRootId == null && SequenceOrder.less(it.sequence, current.freshFrom) }
    // Example: loaded sequences 3, 5, 8 below the gap with floor 5 keep 5 and 8 as covered; 3
    // stays and the gap moves to 5.
    val solid = small.filter { reached || (floor != null && !SequenceOrder.less(it.sequence, floor)) }
    val solidIds = solid.map { it.id }.toSet()
    // Loaded messages inside the range the page covers but missing from it no longer exist.
    val gaped = solidIds - page.messages.map { it.id }.toSet()
    val main = copy(messages = messages.filterNot { it.id in gaped }.withQuotesMasked(gaped)).mergeMessages(page.messages)
    if (reached) return main.copy(olderThan = null, gap = null)
    if (floor == null) return main.copy(gap = null)
    // Every loaded message below the gap is covered, so the two histories join.
    if (small.size == solid.size) return main.copy(olderThan = page.olderThan, gap = null)
    return main.copy(
        gap = TimelineGap(
            before = requireNotNull(page.olderThan),
            freshFrom = floor,
            open = current.open && solid.isEmpty(),
        ),
    )
}

private fun TimelineState.droppingAbove(gap: TimelineGap): TimelineState {
    val remaining = messages.filterNot { it.threadRootId == null && SequenceOrder.less(it.sequence, gap.freshFrom) }
    return copy(messages = remaining, olderThan = gap.before, gap = null)
}

private val SEQUENCE = Comparator<String> { left, right ->
    when {
        SequenceOrder.less(left, right) -> -1
        SequenceOrder.less(right, left) -> 1
        else -> 0
    }
}
