package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlin.time.TimeSource
import life.lifeos.core.artifacts.PrefetchSiteReferences
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.FeedDistance
import life.lifeos.core.designsystem.FollowsEnd
import life.lifeos.core.designsystem.FeedTail
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.dp
import life.lifeos.core.designsystem.jumpToFeedEnd
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.feature.conversation.logic.ApproachSpeed
import life.lifeos.feature.conversation.logic.HistoryEdge
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.OlderHistory
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.model.ConversationFeed
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.FocusReveal
import life.lifeos.feature.conversation.model.RevealList
import life.lifeos.feature.conversation.message.RowSurroundings

/** The shared context every message row reads: room, members, peer reads, markers, selection and highlight. */
@Composable
internal fun rememberSurroundings(model: ConversationModel, highlighted: String?): RowSurroundings {
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val room by model.room.collectAsStateWithLifecycle()
    val markers by model.markers.state.collectAsStateWithLifecycle()
    val chosen = model.actions.selection.selected.collectAsStateWithLifecycle()
    val features by model.composer.services.serverFeatures.collectAsStateWithLifecycle()
    val integrations = ServerFeature.AgentIntegrations in features
    // Keys take members and peerRead rather than the whole timeline state, so other state changes
    // keep the same surroundings; the selection is passed as a State and is never a key, so
    // selection changes do not rebuild it.
    return remember(model, state?.members, state?.peerRead, room, markers, highlighted, integrations) {
        RowSurroundings(
            model.roomId,
            room,
            state?.members.orEmpty(),
            state?.peerRead,
            highlighted,
            model.actions,
            // Thread markers only apply to group rooms.
            if (ConversationModel.isGroup(room)) markers else null,
            model::jump,
            chosen,
            model.composer,
            integrations,
        )
    }
}

/** Side effects of the conversation timeline: older-history paging, read tracking, following the newest message, gap loading, site prefetch and focus scrolling. */
@Composable
fun TimelineEffects(
    model: ConversationModel,
    items: List<TimelineItem>,
    listState: LazyListState,
    onHighlight: (String?) -> Unit,
) {
    // Long-lived effects below read items through this state, so they see each new list without
    // restarting when items change.
    val current by rememberUpdatedState(items)
    val density = LocalDensity.current

    LaunchedEffect(listState) {
        val distance = FeedDistance()
        val speed = ApproachSpeed()
        val clock = TimeSource.Monotonic.markNow()
        snapshotFlow {
            val fromEnd = distance.dp(listState, density) { index -> current.getOrNull(index)?.listKey }
            val fromTop = ListGeometry.distanceToLast(listState, density, 1)
            // Yields a pair only when both distances are measurable; filterNotNull drops layouts
            // where either one is null.
            fromEnd?.let { end -> fromTop?.let { end to it } }
        }
            .filterNotNull()
            .collect { (fromEnd, fromTop) ->
                model.edge.value = model.edge.value.scrolled(fromEnd, model.messages)
                val timeline = model.timeline
                // Trims the window while following the newest messages.
                if (model.edge.value.isFollowing) timeline.trimWindow()
                val older = OlderHistory(
                    hasOlder = timeline.state.value?.olderThan != null,
                    loading = timeline.isLoadingOlder.value,
                    failed = timeline.olderFailure.value != null,
                )
                // Viewport height in dp.
                val viewport = listState.layoutInfo.viewportSize.height / density.density
                // Elapsed time comes from one monotonic mark set when the effect starts, so
                // samples stay ordered even if the wall clock changes.
                val approach = speed.next(fromTop, clock.elapsedNow().inWholeMilliseconds)
                // Loads older history when the top is approached.
                if (older.loadsOnApproach(fromTop, OlderHistory.prefetchDistance(viewport.toDouble(), approach))) {
                    // Runs in the model's scope rather than this effect's, so the load is not
                    // cancelled with this collector.
                    model.scope.launch { loadOlder(model) }
                }
            }
    }

    // Marks messages read as they enter the viewport, in rooms that track reads.
    LaunchedEffect(listState) {
        ListGeometry.seenMessages(listState) { current }
            .collect { seen ->
                if (!ConversationModel.tracksReads(model.room.value)) return@collect
                seen.forEach(model.reads::saw)
            }
    }

    FollowNewest(model, listState, items)
    LoadsGap(model, listState, items)

    // Prefetches site references for agent rows that may hold one.
    val sites = remember(items) {
        // Only message rows count; pending and other items are dropped.
        items.mapNotNull { (it as? TimelineItem.Message)?.placement?.message }
            .filter(::mayHoldSite)
            .map { MessageContent.of(it).attachments }
    }
    PrefetchSiteReferences(sites, model.roomId)

    // Passes a reader rather than the list, so a running reveal searches the latest items.
    FocusScroll(model, listState, { current }, onHighlight)
}

@Composable
private fun FollowNewest(
    model: ConversationModel,
    listState: LazyListState,
    items: List<TimelineItem>,
) {
    val edge by model.edge.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Follows the end of the feed while the edge is following and the opening is done.
    val keys = remember(items) { items.map(TimelineItem::listKey) }
    val animated = !reduceMotion()
    listState.FollowsEnd(
        tail = FeedTail(
            keys = keys,
            own = items.firstOrNull().isOwnSend(),
            following = edge.isFollowing && model.opening.done,
        ),
    ) {
        // The follow callback launches the jump in a composition scope; animation is off under
        // reduced motion.
        scope.launch { listState.jumpToFeedEnd(animated) }
    }

    // Re-derives the edge when the newest message or the opened state changes.
    val last = model.messages.lastOrNull()?.id
    val opened by model.opened.collectAsStateWithLifecycle()
    LaunchedEffect(last, opened) {
        // Applies opened before arrived, so arrival is judged against the reopened edge.
        model.edge.value = model.edge.value
            .opened(model.messages, model.firstUnreadId, ConversationFeed.reach(opened, model.timeline.state.value))
            .arrived(model.messages)
    }
}

private fun mayHoldSite(message: RoomMessage): Boolean {
    if (message.deletedAt != null || message.author.kind != RoomMessageAuthorKind.Agent) return false
    // Needs at least two artifacts; a single artifact never qualifies.
    return message.artifacts.orEmpty().size > 1
}

/** Whether the item is the user's own send: a pending item or an own message. */
private fun TimelineItem?.isOwnSend(): Boolean = when (this) {
    is TimelineItem.Pending -> true
    is TimelineItem.Message -> HistoryEdge.isOwn(placement.message)
    else -> false
}

/** Scrolls the focus target to the center of the list and highlights it; a miss is logged. */
@Composable
private fun FocusScroll(
    model: ConversationModel,
    listState: LazyListState,
    items: () -> List<TimelineItem>,
    onHighlight: (String?) -> Unit,
) {
    val target by model.focus.scrollTarget.collectAsStateWithLifecycle()
    val highlight by rememberUpdatedState(onHighlight)
    LaunchedEffect(target) {
        // A null target does nothing; each new target restarts this effect and cancels the
        // previous reveal.
        val spent = target ?: return@LaunchedEffect
        val list = object : RevealList {
            // Searches only the rendered items.
            override fun indexOf(messageId: String): Int? =
                items().indexOfFirst { it.id == messageId }.takeIf { it >= 0 }

            // Jumps to the row, then animates it to the center.
            override suspend fun bring(index: Int) {
                listState.scrollToItem(index)
                // When no center offset is available, the row stays where scrollToItem placed it.
                val correction = ListGeometry.centerOffset(listState, index) ?: return
                listState.animateScrollBy(correction, Motion.ease())
            }
        }
        val found = FocusReveal(
            model.focus.slot,
            { highlight(it) },
            3000L,
        ).run(spent, list)
        if (!found) {
            // Only the room id is logged, not the message id.
            model.services.logger.warning("focus_target_missing", mapOf("room" to model.roomId))
        }
    }
}
