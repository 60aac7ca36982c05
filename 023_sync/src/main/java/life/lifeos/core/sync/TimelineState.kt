/*
 * Keeps an immutable view of one room's timeline (room info, members, messages sorted by sequence,
 * and executions keyed by id) and returns a new copy for every update. The companion invoke builds
 * the first state from a MainRoomSnapshot. applyChanges then folds change pages in order and
 * rejects any page whose cursors move backwards, while applyOlder, applyLocal and applyExecution
 * merge single results. Messages are deduplicated by id, and an incoming copy replaces a stored
 * one. Removing messages also drops executions tied to them unless the execution is current.
 */
package life.lifeos.core.sync

import kotlin.ConsistentCopyVisibility
import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.RoomChanges
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.StreamPeerRead

/**
 * The constructor is internal, and ConsistentCopyVisibility gives copy the same visibility, so
 * code outside the module cannot build or copy a state directly.
 */
@Serializable
@ConsistentCopyVisibility
public data class TimelineState internal constructor(
    val room: RoomInfo,
    val viewerPersonId: String,
    val members: List<RoomMember>,
    val messages: List<RoomMessage>,
    val executions: Map<String, RoomExecution>,
    val currentExecutionId: String? = null,
    val olderThan: String? = null,
    val peerRead: StreamPeerRead? = null,
    val cursors: TimelineCursors,
    val historyClearedThrough: String? = null,
    val gap: TimelineGap? = null,
) {
    /**
     * Null when no id is set or when the id has no entry in executions.
     */
    val currentExecution: RoomExecution?
        get() = currentExecutionId?.let(executions::get)

    /**
     * Non-terminal runs, oldest start first.
     */
    val liveExecutions: List<RoomExecution>
        get() = executions.values
            .filter { !it.status.isTerminal }
            .sortedBy(RoomExecution::startedAt)

    public fun execution(message: RoomMessage): RoomExecution? = message.executionId?.let(executions::get)

    /**
     * Trims to the newest main messages, then prunes runs. For example, a finished run whose
     * message was cut is dropped, but the current run and any unfinished run are kept.
     */
    public fun cacheProjection(limit: Int = CACHED_MESSAGES): TimelineState {
        val kept = keepingNewest(limit)
        val shown = kept.messages.mapTo(HashSet(), RoomMessage::id)
        // Finished runs are dropped unless they are current or belong to a message still shown.
        val runs = kept.executions.filterValues { run ->
            run.id == currentExecutionId || !run.status.isTerminal || run.messageId in shown
        }

        // Returns the trimmed state unchanged when no run was pruned, which avoids an extra copy.
        return if (runs.size == executions.size) kept else kept.copy(executions = runs)
    }

    /**
     * Only main messages (threadRootId == null) count toward the limit, but thread replies older
     * than the cutoff are removed with them.
     */
    public fun keepingNewest(limit: Int): TimelineState {
        if (messages.size <= limit) return this

        val main = messages.filter { it.threadRootId == null }
        if (main.size <= limit) return this

        // With 5 main messages and limit 3, this picks main[2]. Every message at or after its
        // sequence is kept, and olderThan is set to its id so older history can be paged from
        // there.
        val oldest = main[main.size - limit]
        val kept = messages.filterNot { SequenceOrder.less(it.sequence, oldest.sequence) }
        // The gap survives only while some kept message still lies before its fresh start.
        val keptGap = gap?.takeIf { candidate -> kept.any { SequenceOrder.less(it.sequence, candidate.freshFrom) } }
        return copy(messages = kept, olderThan = oldest.id, gap = keptGap)
    }

    /**
     * The page's olderThan replaces the stored one, so the state's paging cursor follows the
     * latest older page.
     */
    public fun applyOlder(page: MainRoomSnapshot): TimelineState =
        mergeMessages(page.messages).copy(olderThan = page.olderThan)

    public fun applyChanges(pages: List<RoomChanges>): TimelineState =
        pages.fold(this) { state, page -> state.applyPage(page) }

    /**
     * A provided execution becomes the current one.
     */
    public fun applyLocal(message: RoomMessage, execution: RoomExecution?): TimelineState {
        val merged = mergeMessages(listOf(message))
        return execution?.let { merged.mergeExecutions(listOf(it), execution) } ?: merged
    }

    /**
     * The run stays current only if it already was; otherwise it is merged without changing
     * currentExecutionId.
     */
    public fun applyExecution(execution: RoomExecution): TimelineState =
        mergeExecutions(listOf(execution), execution.takeIf { currentExecutionId == it.id })

    public fun dismissExecution(executionId: String): TimelineState =
        copy(
            executions = executions - executionId,
            currentExecutionId = currentExecutionId.takeIf { it != executionId },
        )

    public fun withPreferences(preferences: RoomPreferences): TimelineState =
        copy(room = room.withPreferences(preferences))

    /**
     * Ignores messages this state does not already hold, so an edit cannot insert a new message.
     */
    public fun replace(message: RoomMessage): TimelineState =
        if (messages.none { it.id == message.id }) this else mergeMessages(listOf(message))

    public fun forget(messageId: String): TimelineState = keeping(messages.withoutUnseen(listOf(messageId), null))

    /**
     * The clearing mark only moves forward, because it is the max of the old and new sequences.
     */
    public fun clearedThrough(sequence: String): TimelineState {
        val mark = SequenceOrder.max(listOfNotNull(historyClearedThrough, sequence))
        return copy(historyClearedThrough = mark)
            .keeping(messages.withoutUnseen(emptyList(), mark))
    }

    /**
     * Executions survive if they are current or if their message was not removed.
     */
    private fun keeping(kept: List<RoomMessage>): TimelineState {
        val removed = messages.map(RoomMessage::id).toSet() - kept.map(RoomMessage::id).toSet()
        return copy(
            messages = kept,
            executions = executions.filterValues { run ->
                run.id == currentExecutionId || run.messageId !in removed
            },
        )
    }

    /**
     * Checks the cursors before anything else, so a stale page leaves the state untouched.
     */
    private fun applyPage(page: RoomChanges): TimelineState {
        if (
            SequenceOrder.less(page.nextAfterSequence, cursors.afterSequence) ||
            SequenceOrder.less(page.reactionCursor, cursors.afterReaction)
        ) {
            throw SyncFailure.CursorWentBack
        }

        // A page without an avatar keeps the avatar already stored.
        val info = if (page.room.avatar == null) page.room.copy(avatar = room.avatar) else page.room
        val base = copy(
            room = info,
            viewerPersonId = page.viewerPersonId,
            members = page.members,
            peerRead = page.peerRead ?: peerRead,
        )
        // Reacted messages refresh only known messages. replaceExecutions then replaces the whole
        // execution map with the page's runs.
        val updated = base.mergeMessages(page.messages)
            .applyReacted(page.reacted)
            .replaceExecutions(page.executions, page.execution)
        val clearedThrough = SequenceOrder.max(
            listOfNotNull(historyClearedThrough, page.historyClearedThrough),
        )
        // Hidden ids and the combined clearing mark filter messages only after merging, so newly
        // merged messages are filtered too.
        return updated.copy(
            messages = updated.messages.withoutUnseen(page.hidden.orEmpty(), clearedThrough),
            cursors = TimelineCursors(
                afterSequence = page.nextAfterSequence,
                afterReaction = page.reactionCursor,
            ),
            historyClearedThrough = clearedThrough,
        )
    }

    /**
     * In associateBy the later entry wins for each id, so incoming copies override stored ones.
     */
    internal fun mergeMessages(incoming: List<RoomMessage>): TimelineState {
        if (incoming.isEmpty()) return this
        val byId = (messages + incoming).associateBy(RoomMessage::id)
        val sorted = byId.values.sortedWith { left, right -> sequenceComparison(left.sequence, right.sequence) }
        // Ids deleted in this batch are passed on so quotes of those messages get masked.
        val deletedIds = incoming.filter { it.deletedAt != null }.map(RoomMessage::id).toSet()
        return copy(messages = sorted.withQuotesMasked(deletedIds))
    }

    private fun applyReacted(reacted: List<RoomMessage>): TimelineState {
        val known = messages.map(RoomMessage::id).toSet()
        return mergeMessages(reacted.filter { it.id in known })
    }

    private fun replaceExecutions(
        incoming: List<RoomExecution>,
        current: RoomExecution?,
    ): TimelineState {
        // Runs missing from the page are discarded. Each kept run is merged with its prior
        // version, and current becomes the page's run or null.
        val replaced = linkedMapOf<String, RoomExecution>()
        (incoming + listOfNotNull(current)).forEach { execution ->
            replaced[execution.id] = ExecutionMerge.merge(executions[execution.id], execution)
        }
        return copy(executions = replaced, currentExecutionId = current?.id)
    }

    private fun mergeExecutions(
        incoming: List<RoomExecution>,
        current: RoomExecution?,
    ): TimelineState {
        // Unlike replaceExecutions, existing runs are kept, and a null current leaves
        // currentExecutionId as it was.
        val merged = LinkedHashMap(executions)
        (incoming + listOfNotNull(current)).forEach { execution ->
            merged[execution.id] = ExecutionMerge.merge(merged[execution.id], execution)
        }
        return copy(executions = merged, currentExecutionId = current?.id ?: currentExecutionId)
    }

    internal companion object {
        /**
         * Default limit for cacheProjection.
         */
        const val CACHED_MESSAGES = 200
        const val WINDOW_MESSAGES = 500

        /**
         * afterSequence starts at the highest snapshot sequence, or "0" when the snapshot has no
         * messages.
         */
        operator fun invoke(snapshot: MainRoomSnapshot): TimelineState {
            val initial = TimelineState(
                room = snapshot.room,
                viewerPersonId = snapshot.viewerPersonId,
                members = snapshot.members,
                messages = emptyList(),
                executions = emptyMap(),
                olderThan = snapshot.olderThan,
                peerRead = snapshot.peerRead,
                cursors = TimelineCursors(
                    afterSequence = SequenceOrder.max(snapshot.messages.map(RoomMessage::sequence)) ?: "0",
                    afterReaction = snapshot.reactionCursor,
                ),
                historyClearedThrough = snapshot.historyClearedThrough,
            )
            return initial.mergeMessages(snapshot.messages).mergeExecutions(snapshot.executions, snapshot.execution)
        }

        /**
         * Turns SequenceOrder.less into a comparator; sequences that are neither less nor greater
         * compare as equal.
         */
        private fun sequenceComparison(left: String, right: String): Int = when {
            SequenceOrder.less(left, right) -> -1
            SequenceOrder.less(right, left) -> 1
            else -> 0
        }
    }
}
