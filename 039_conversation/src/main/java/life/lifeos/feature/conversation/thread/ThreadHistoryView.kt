/*
 * Renders a thread's history as a lazy list, with a jump-to-latest pill laid over it.
 * ThreadHistoryView builds ThreadRow entries from the thread state and the older-page loading
 * flag, and opens the list at its last row. ThreadHistoryEffects keeps the model's edge state in
 * step with the list: it updates the edge when a new newest message appears, publishes the
 * distance to the last row, reports visible timeline items as read, and reveals a focused message
 * once its row exists. FollowsReply keeps the list following the end only while no focus is in
 * flight. The highlighted message id lives in ThreadHistoryView and reaches the rows through the
 * surroundings.
 */
package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

import life.lifeos.core.artifacts.VideoFeed
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.DateChip
import life.lifeos.core.designsystem.FeedTail
import life.lifeos.core.designsystem.FollowsEnd
import life.lifeos.core.designsystem.LatestJump
import life.lifeos.core.designsystem.LatestJumpState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.dayKey
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.GapRow
import life.lifeos.feature.conversation.logic.HistoryEdge
import life.lifeos.feature.conversation.logic.OnboardingEnd
import life.lifeos.feature.conversation.logic.ThreadState
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.logic.UnreadDivider
import life.lifeos.feature.conversation.message.MessageRow
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.message.ServiceRowView
import life.lifeos.feature.conversation.model.FocusReveal
import life.lifeos.feature.conversation.model.RevealList
import life.lifeos.feature.conversation.model.ThreadMarkers
import life.lifeos.feature.conversation.timeline.DaySeparator
import life.lifeos.feature.conversation.timeline.ListGeometry
import life.lifeos.feature.conversation.timeline.SentToTurnMarker

/**
 * The thread history: the root message and its replies, with a jump
 * to the latest message.
 */
@Composable
fun ThreadHistoryView(model: ThreadModel, state: ThreadState) {
    // Id of the message a focus reveal is highlighting, or null. FocusReveal sets it through the
    // callback passed to ThreadHistoryEffects, and rememberThreadSurroundings reads it so rows can
    // draw the highlight.
    var highlighted by remember { mutableStateOf<String?>(null) }
    val surroundings = rememberThreadSurroundings(model, highlighted)
    val format = rememberTimeFormat()
    val olderLoading by model.feed.isLoadingOlder.collectAsStateWithLifecycle()
    // Rows are rebuilt only when the state, the loading flag or the time format changes. The
    // lambda gives ThreadRows a day key made with the current format.
    val rows = remember(state, olderLoading, format) {
        ThreadRows.of(state, olderLoading) { format.dayKey(it) }
    }
    // Opens at the bottom row.
    val list = rememberLazyListState(rows.lastIndex.coerceAtLeast(0))
    val label = text(StringKeys.conversationThreadHistoryRepliesLabel)
    // The callback writes back into highlighted, so a reveal recomposes the surroundings.
    ThreadHistoryEffects(model, rows, list) { highlighted = it }
    Box(Modifier.fillMaxSize()) {
        VideoFeed { viewport ->
            ThreadList(
                list, rows,
                Modifier
                    .fillMaxSize()
                    .then(viewport)
                    // Accessibility label for the list.
                    .semantics { contentDescription = label }
                    .testTag("thread-history")
            ) { row ->
                ThreadRowView(row, model, surroundings)
            }
        }
        // Declared after the list inside the Box, so it draws above it at the bottom end.
        ThreadJump(
            model, list,
            Modifier.align(Alignment.BottomEnd)
        )
    }
}

/** Jump-to-latest pill over the thread's messages. */
@Composable
private fun ThreadJump(model: ThreadModel, list: LazyListState, modifier: Modifier) {
    val edge by model.edge.collectAsStateWithLifecycle()
    val output by model.feed.state.collectAsStateWithLifecycle()
    val messages = output?.messages ?: emptyList()
    // Recomputed only when the messages or edge.seenThrough change. Other edge changes reuse the
    // cached list.
    val unseenItems = remember(messages, edge.seenThrough) {
        edge.unseen(messages)
    }
    val scope = rememberCoroutineScope()
    val reduce = reduceMotion()
    LatestJump(
        LatestJumpState(edge.showsJump(unseenItems), unseenItems, "thread-latest"),
        {
            // The scroll runs in the composable's scope and animates unless reduced motion is on.
            // The edge is marked seen at once, without waiting for the scroll to finish.
            scope.launch { threadJumpEffect(list, !reduce, model) }
            model.edge.value = model.edge.value.markSeen(messages)
        },
        modifier
    )
}

@Composable
private fun ThreadRowView(row: ThreadRow, model: ThreadModel, surroundings: RowSurroundings) {
    // Replies with a null count fall back to the generic replies label. Otherwise
    // ThreadMarkers.commentsKey picks the key, and the count fills the "count" placeholder; a
    // count of 3 is passed as "count" to 3.
    when (row) {
        is ThreadRow.Note -> Note(row.text)
        ThreadRow.RootLabel -> ChipRow(
            text(StringKeys.conversationThreadHistoryRootMessage)
        )
        is ThreadRow.Root -> MessageRow(row.placement, surroundings)
        is ThreadRow.Replies -> ChipRow(
            row.count?.let { count ->
                text(ThreadMarkers.commentsKey(count), mapOf("count" to count))
            } ?: text(StringKeys.conversationThreadHistoryRepliesLabel)
        )
        is ThreadRow.Older -> LifeOSButton(
            title = text(
                if (row.loading) StringKeys.conversationThreadHistoryLoading
                else StringKeys.conversationThreadHistoryOlder
            ),
            testId = "thread-history-load-older",
            onClick = remember(model) { model::loadOlder },
            modifier = Modifier.fillMaxWidth(),
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            busy = row.loading
        )
        is ThreadRow.Item -> when (val item = row.item) {
            is TimelineItem.Message -> MessageRow(item.placement, surroundings)
            is TimelineItem.Service -> ServiceRowView(item.message)
            is TimelineItem.Day -> DaySeparator(item.createdAt)
            is TimelineItem.SentToTurn -> SentToTurnMarker()
            // Thread history shows none of these rows.
            is TimelineItem.Execution,
            is TimelineItem.InputRequest,
            is TimelineItem.StoppedAnswer,
            is TimelineItem.Pending,
            is TimelineItem.Suggestions,
            is UnreadDivider,
            is GapRow,
            is OnboardingEnd -> Unit
        }
    }
}

@Composable
private fun Note(key: StringKey) {
    // Centered body text in the secondary ink colour, padded from the row above.
    LifeOSText(
        text(key),
        TextStyle.Body,
        Modifier
            .fillMaxWidth()
            .padding(top = Spacing.step5),
        Palette.inkSecondary,
        TextAlign.Center
    )
}

/** A centered chip row — the separator labels' shared shape. */
@Composable
private fun ChipRow(label: String) {
    // The Box fills the width so the chip is centered across the list.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        DateChip(label)
    }
}

@Composable
private fun ThreadHistoryEffects(
    model: ThreadModel,
    rows: List<ThreadRow>,
    list: LazyListState,
    onHighlight: (String?) -> Unit
) {
    // Latest rows and highlight callback, read from the long-running effects.
    val currentRows = rememberUpdatedState(rows)
    // Reading through the State means the seenMessages lambda sees the latest rows, even though
    // its effect is keyed only on list.
    val current by currentRows
    val density = LocalDensity.current
    val highlight by rememberUpdatedState(onHighlight)
    val focus by model.focus.target.collectAsStateWithLifecycle()
    // Keyed on the newest message id, so it runs on first composition and again whenever a new
    // last message appears. opened and then arrived are applied, in that order, to one read of the
    // edge value before it is written back.
    LaunchedEffect(model.messages.lastOrNull()?.id) {
        model.edge.value = model.edge.value
            .opened(model.messages, null)
            .arrived(model.messages)
    }
    FollowsReply(model, rows, list)
    // Publishes the distance to the last row.
    LaunchedEffect(list) {
        // The snapshotFlow re-reads the geometry whenever the list's scroll state changes. Null
        // distances are dropped, so EdgeScrollCollector only receives real values.
        snapshotFlow { ListGeometry.distanceToLast(list, density, 0) }
            .filterNotNull()
            .collect(EdgeScrollCollector(model))
    }
    // Reports the timeline items that became visible.
    LaunchedEffect(list) {
        // Only Item rows carry timeline items. Notes, labels, the root and the older-page button
        // are removed before visibility is reported.
        ListGeometry.seenMessages(list) { current.mapNotNull { (it as? ThreadRow.Item)?.item } }.collect(ReadCollector(model))
    }
    // True only when some row carries the focus target's messageId. It stays false while there is
    // no focus.
    val landed = focus?.let { target -> rows.any { it.messageId == target.messageId } } ?: false
    // Reveals the focused message once its row is in the list.
    LaunchedEffect(focus, landed) {
        // Keyed on both focus and landed, so if older pages load the target's row later, the
        // effect restarts and the reveal runs then.
        val target = focus ?: return@LaunchedEffect
        if (!landed) return@LaunchedEffect
        // Receives the rows State rather than a snapshot, so the reveal sees rows added while it
        // runs.
        val revealList = ThreadRevealList(currentRows, list)
        FocusReveal(model.focus, { highlight(it) }, 3000L).run(target, revealList)
    }
}

@Composable
private fun FollowsReply(
    model: ThreadModel,
    rows: List<ThreadRow>,
    list: LazyListState
) {
    val edge by model.edge.collectAsStateWithLifecycle()
    val focus = model.focus.target.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Row keys ordered newest first, rebuilt only when the rows list changes.
    val newest = remember(rows) { rows.asReversed().map(ThreadRow::key) }
    val reduce = reduceMotion()
    list.FollowsEnd(
        FeedTail(
            keys = newest,
            own = HistoryEdge.isOwn(model.messages.lastOrNull()),
            // An in-flight focus stops following: the reply must not
            // move the rows the reveal just landed on.
            following = if (focus.value != null) false else edge.isFollowing,
            endIndex = rows.lastIndex
        )
    ) {
        // Focus is checked again when the callback fires, because a focus may begin after the tail
        // was built.
        if (focus.value == null) {
            // Animated unless reduced motion is on.
            scope.launch { scrollToLatestEffect(list, animated = !reduce) }
        }
    }
}
