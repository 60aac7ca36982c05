package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.PrefetchViewerUis
import life.lifeos.core.artifacts.VideoFeed
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LatestJump
import life.lifeos.core.designsystem.LatestJumpState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.dismissesKeyboard
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.OlderHistory
import life.lifeos.feature.conversation.logic.OpeningPhase
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.FeedMemo
import life.lifeos.feature.conversation.model.FeedSources

/**
 * Caps the opening spinner at 2,000 ms (2 s), after which the list shows even if the model still
 * asks to hold.
 */
private const val OPENING_HOLD_MS = 2_000L

const val TRAILING_ITEMS = 1

private const val EMPTY_KEY = "timeline-empty"

private const val OLDER_KEY = "timeline-older"

/**
 * The timeline viewport: the message list in a bottom-anchored LazyColumn, with a spinner while
 * the opening holds and an empty-room view when there are no items.
 */
@Composable
fun TimelineView(model: ConversationModel) {
    val timeline by model.timeline.state.collectAsStateWithLifecycle()
    val pending by model.timeline.pending.collectAsStateWithLifecycle()
    val reactions by model.timeline.reactions.collectAsStateWithLifecycle()
    val room by model.room.collectAsStateWithLifecycle()
    val opened by model.opened.collectAsStateWithLifecycle()
    val format: TimeFormat = rememberTimeFormat()
    val queueView by model.queue.view.collectAsStateWithLifecycle() // collect for redraw; read waiting
    val waiting = queueView.waiting
    // Keyed on format so a changed time format starts a fresh memo instead of reusing rows
    // formatted the old way.
    val memo = remember(model, format) { FeedMemo(format) }
    val agentChat by model.agentChat.chat.collectAsStateWithLifecycle()
    val onboardingProgress by model.services.onboarding.state.collectAsStateWithLifecycle()
    // The feed built from the current sources.
    val built = rememberFeed(
        memo,
        FeedSources(
            timeline,
            pending,
            room,
            waiting,
            model.firstUnreadId,
            reactions,
            agentChat != null,
            onboardingProgress,
        ),
    )
    // Flip the timeline once into newest-first order for the reverseLayout LazyColumn, so
    // index 0 is the newest row.
    val items = remember(built) { built.items.asReversed() }
    val lazyListState = rememberLazyListState()
    // The message a row should highlight; set through TimelineEffects.
    var highlightedId by remember { mutableStateOf<String?>(null) }
    // Shared context handed to every message row in this viewport.
    val rowSurroundings: RowSurroundings = rememberSurroundings(model, highlightedId)
    val historyLabel = text(StringKeys.conversationHistoryLabel)
    // The feed insets; list padding and the jump button's padding derive from them.
    val insets = LocalFeedInsets.current
    val padding = remember(insets) { insets.feedPadding() }
    // Settled once opened and the built feed reflects the currently published timeline state.
    val stableOpen = opened && built.sources.state == model.timeline.state.value
    TimelineEffects(model, items, lazyListState) { highlightedId = it }
    val fadeBoundary = rememberFadeBoundary(items)
    // Prefetch viewer UIs for the attachments in the current items; recomputed only when the
    // items change, not when the user scrolls.
    val viewerAttachments =
        remember(items) {
            // Non-message items yield nothing, so this is one attachment list per message row,
            // newest first like items.
            items.mapNotNull {
                (it as? TimelineItem.Message)?.placement?.message?.let { message ->
                    MessageContent.of(message).attachments
                }
            }
        }
    PrefetchViewerUis(viewerAttachments, model.roomId)
    // While the opening holds, show only a spinner instead of the list.
    if (holdsOpening(model, items, stableOpen)) {
        Box(
            Modifier.fillMaxSize().testTag("conversation-opening"),
            contentAlignment = Alignment.Center,
        ) { Spinner() }
        // The list state and highlight state are remembered above this return, so they survive the
        // spinner phase and the list keeps them once it first shows.
        return
    }
    // The video feed hands its viewport modifier to the list; the jump button overlays the bottom end.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        VideoFeed { viewport ->
            LazyColumn(
                modifier = Modifier
                .fillMaxSize()
                .then(viewport)
                // Places the list at its opening spot once measured.
                .opensAt(model, lazyListState, OpeningFrame(items, padding, stableOpen))
                // Scrolling the transcript hides the keyboard.
                .dismissesKeyboard(lazyListState)
                .semantics { contentDescription = historyLabel }
                .testTag("conversation-history"),
            // Bottom-anchored via reverseLayout: index 0 (the newest message) sits at the bottom,
            // and the padding keeps it clear of the composer.
            state = lazyListState,
            contentPadding = padding,
            reverseLayout = true,
            verticalArrangement = Arrangement.spacedBy(FeedRowGap),
            ) {
                // Rows are keyed by each item's list key.
                itemsIndexed(items, key = { _, item -> item.listKey }) { index, item ->
                    TimelineItemContent(
                        model = model,
                        items = items,
                        fades = fadeBoundary,
                        surroundings = rowSurroundings,
                        index = index,
                        item = item,
                    )
                }
                // The empty-room view fills the viewport when there are no items.
                if (items.isEmpty()) {
                    // Emitted before the older row so that, with reverseLayout, it sits below that
                    // row and the older row stays the topmost item.
                    item(key = EMPTY_KEY) {
                        Box(Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
                            EmptyRoomView(model)
                        }
                    }
                }
                // The top edge: older-history loading or retry row.
                item(key = OLDER_KEY) { OlderRow(model) }
            }
        }
        val jumpPadding = remember(insets) { insets.composerPadding() }
        // Uses the composer padding rather than the list padding, so the button clears the
        // composer at the bottom end.
        JumpToLatest(model, lazyListState, Modifier.align(Alignment.BottomEnd).padding(jumpPadding))
    }
}

// Holds the opening while the model asks for it, but for at most OPENING_HOLD_MS.
@Composable
private fun holdsOpening(model: ConversationModel, items: List<TimelineItem>, settled: Boolean): Boolean {
    // Latches true after the first full hold; from then on the short-circuit keeps the hold off
    // for the rest of this composition's life.
    var openingWarned by remember { mutableStateOf(false) }
    val openingHolds = !openingWarned && model.opening.holds(items, settled)
    // Keyed on openingHolds: if the hold ends before the delay, the effect is cancelled, the latch
    // stays false, and a later hold restarts the full 2 s timer.
    LaunchedEffect(openingHolds) {
        if (openingHolds) {
            delay(OPENING_HOLD_MS)
            openingWarned = true
        }
    }
    return openingHolds
}

@Composable
private fun OlderRow(model: ConversationModel) {
    val isLoadingOlder by model.timeline.isLoadingOlder.collectAsStateWithLifecycle()
    val olderFailure by model.timeline.olderFailure.collectAsStateWithLifecycle()
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val older =
        OlderHistory(hasOlder = state?.olderThan != null, loading = isLoadingOlder, failed = olderFailure != null)
    // While older history exists and nothing failed, an icon-high placeholder keeps the top row in
    // place. The spinner shows only while loading, and loading takes precedence over a failure.
    if (isLoadingOlder || (older.hasOlder && olderFailure == null)) {
        Box(
            Modifier.fillMaxWidth().height(Metrics.iconSize),
            contentAlignment = Alignment.Center,
        ) {
            if (isLoadingOlder) Spinner()
        }
    } else if (older.offersRetry) {
        // Nothing is drawn in this branch when no failure is present, even if a retry is offered.
        olderFailure?.let { error ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                StatusLine(
                    LocalLocalizer.current.message(error),
                    modifier = Modifier.weight(1f, fill = false),
                    tone = StatusLineTone.Error,
                )
                LifeOSButton(
                    text(StringKeys.commonRetry),
                    testId = "history-older",
                    onClick = { scope.launch { loadOlder(model) } },
                    kind = ButtonKind.Text,
                    size = ButtonSize.Compact,
                )
            }
        }
    }
}

suspend fun loadOlder(model: ConversationModel) {
    // No-op when there is no older cursor or a load is already running, so repeated retry taps
    // start at most one request.
    if (model.timeline.state.value?.olderThan != null && !model.timeline.isLoadingOlder.value) {
        model.timeline.loadOlder()
    }
}

/**
 * Places the list at the opening spot the model picks once the list has been measured.
 */
private fun Modifier.opensAt(
    model: ConversationModel,
    lazyListState: LazyListState,
    frame: OpeningFrame,
): Modifier {
    return placesOnMeasure(lazyListState, frame.padding) { primitive ->
        model.opening.place(
            frame.items,
            primitive,
            OpeningPhase(lazyListState.isScrollInProgress, frame.settled),
        )
    }
}

@Composable
private fun JumpToLatest(
    model: ConversationModel,
    lazyListState: LazyListState,
    modifier: Modifier,
) {
    val scrollState by model.edge.collectAsStateWithLifecycle()
    val timelineState by model.timeline.state.collectAsStateWithLifecycle()
    val timelineMessages = timelineState?.messages ?: emptyList()
    val seenThrough = scrollState.seenThrough
    val totalUnread =
        remember(timelineMessages, seenThrough) {
            scrollState.unseen(timelineMessages)
        }
    val scope = rememberCoroutineScope()
    // With reduced motion the jump scrolls instantly instead of animating.
    val animated = !reduceMotion()
    LatestJump(
        jump =
            LatestJumpState(
                visible = scrollState.showsJump(totalUnread),
                unseen = totalUnread,
                testId = "history-latest",
            ),
        onClick =
            remember(scope, model, timelineMessages, lazyListState, animated) {
                {
                    // Scroll to the latest row (index 0 = bottom in reverseLayout), then mark
                    // everything current as seen.
                    scope.launch {
                        if (animated) lazyListState.animateScrollToItem(0) else lazyListState.scrollToItem(0)
                    }
                    // Runs right away, not after the scroll finishes, and marks only the messages
                    // captured in this composition. Messages arriving during the scroll stay
                    // unseen.
                    model.edge.value = model.edge.value.markSeen(timelineMessages)
                }
            },
        modifier = modifier,
    )
}
