/*
 * Renders a chat's message history as a reverse-layout lazy list and drives its scrolling.
 * ChatFeedView folds the feed state into ChatTimeline items and reverses them so that index 0 is
 * the newest. ChatItemView draws each item, and one extra row at the far end shows older-page
 * loading or failure through OlderRow. RevealTarget and centerOffset scroll to a requested message
 * id and centre it, while revealMessage animates to a message when a row action asks for it.
 * Messages are found by the key "m-" plus their id, and a ChatLatest tracker decides when the
 * jump-to-latest button shows.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.DateChip
import life.lifeos.core.designsystem.LatestJump
import life.lifeos.core.designsystem.LatestJumpState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.core.designsystem.rememberFeedEnd
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.touchFirst
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.telegramText
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.ChatTimeline

/** Extra top padding for a header drawn over the feed. */
public val LocalHeaderInset: ProvidableCompositionLocal<Dp> = compositionLocalOf { 0.dp }

/**
 * Used as the LazyColumn key of the loader row and also passed to the retry button inside that
 * row.
 */
private const val OLDER_KEY = "telegram-history-older"

/**
 * The chat message feed: the folded [ChatTimeline] rendered newest-first in a
 * bottom-anchored, reverse-layout `LazyColumn`, with the older-page loader at the top
 * and a jump-to-latest button over the bottom edge.
 */
@Composable
internal fun ChatFeedView(
    state: TelegramMessageFeedState,
    hooks: ChatFeedHooks,
    bottomInset: Dp,
    target: Long? = null,
    listState: LazyListState = rememberLazyListState(),
) {
    // The format is a remember key for items, so a change in time format folds the timeline again.
    val format = rememberTimeFormat()
    // The timeline is folded oldest to newest; the reverse layout wants newest first.
    val items = remember(state, format) { ChatTimeline.items(state, format, !touchFirst).asReversed() }
    val feedDescription = text(StringKeys.telegramChatMessages)
    val scope = rememberCoroutineScope()
    // One actions object for the whole feed rather than one per row.
    val actions = remember(items, listState, hooks) {
        // The reveal callback captures items and listState, which is why both are remember keys: a
        // new items list rebuilds the actions, so a reveal never searches a stale list.
        MessageRowActions(
            { id -> scope.launch { revealMessage(items, listState, id) } },
            hooks.menu,
            hooks.openOrigin,
        )
    }
    // The lookup maps a list index to an item key; getOrNull gives null for indexes past the last
    // message item, such as the loader and banner rows that follow it.
    val feedEnd = rememberFeedEnd(listState, { items.getOrNull(it)?.key })
    // Keyed only on listState, so the tracker keeps its state across item changes; its extra state
    // starts as null.
    val tracker = remember(listState) { ChatLatest(listState, feedEnd, mutableStateOf(null)) }
    RevealTarget(items, listState, target)
    // Older pages may load only while more history exists, no page is in flight and the last
    // attempt did not fail, so scrolling does not retry a failed page on its own.
    ChatScrollEffects(
        hooks,
        listState,
        state.canLoadOlder && !state.loadingOlder && state.olderFailure == null,
    )
    // Receives the newest-first items, the same order the tracker and the jump button use.
    ChatEndEffects(hooks, items, tracker)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .semantics { contentDescription = feedDescription }
                .testTag("telegram-history"),
            state = listState,
            contentPadding = PaddingValues(
                start = Spacing.step4,
                top = Spacing.step3 + LocalHeaderInset.current,
                end = Spacing.step4,
                bottom = Spacing.step3 + bottomInset,
            ),
            reverseLayout = true,
            verticalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.Bottom),
        ) {
            // The contentType is each item's Kotlin class, so rows are reused only between items
            // of the same ChatItem variant.
            items(
                count = items.size,
                key = { items[it].key },
                contentType = { items[it]::class },
            ) { index ->
                ChatItemView(
                    item = items[index],
                    hooks = hooks,
                    actions = actions,
                    target = target,
                )
            }
            // Last item in reverse layout, so it sits at the top: the oldest end of the history.
            item(key = OLDER_KEY) { OlderRow(state, hooks.loadOlder) }
            // Added after the loader, so in reverse layout the banner sits above it at the very
            // top; it appears only when a target message is given.
            if (target != null) {
                item(key = "context-history") {
                    ContextModeBanner()
                }
            }
        }
        // Recomputed from the current items on every recomposition.
        val unseen = tracker.unseen(items)
        // Read here in composable scope because the click lambda below is not composable.
        val animate = !reduceMotion()
        LatestJump(
            LatestJumpState(
                tracker.showsJump(unseen),
                unseen,
                "telegram-history-latest",
            ),
            {
                scope.launch {
                    // Index 0 is the newest item because the timeline was reversed.
                    if (animate) listState.animateScrollToItem(0) else listState.scrollToItem(0)
                }
                // Runs right after the scroll is launched, not after it finishes.
                tracker.jumped(items)
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                // Keeps the button above the bottom chrome.
                .padding(bottom = bottomInset),
        )
    }
}

/** Renders one folded [ChatItem]; the message matching [target] is highlighted. */
@Composable
private fun ChatItemView(
    item: ChatItem,
    hooks: ChatFeedHooks,
    actions: MessageRowActions,
    target: Long?,
) {
    // Migrated is matched by equality rather than by type; a message row is highlighted only when
    // a target is set and its id equals that target.
    when (item) {
        is ChatItem.Day -> Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            DateChip(item.title)
        }
        is ChatItem.Message -> MessageRowView(
            item,
            hooks.avatarOf,
            actions,
            target != null && item.message.id == target,
        )
        is ChatItem.Service -> ServiceRowView(item.message)
        ChatItem.Migrated -> MigratedHistoryRow()
        is ChatItem.Pending -> OutgoingRowView(item.outgoing, hooks.resend)
        is ChatItem.Sponsored -> SponsoredRowView(
            item.message,
            hooks.sponsoredViewed,
            hooks.sponsoredClicked,
        )
    }
}

/**
 * The older-page loader row: a spinner while a page is loading, or the failure text with
 * an optional retry button. Empty otherwise.
 */
@Composable
private fun OlderRow(state: TelegramMessageFeedState, onLoadOlder: () -> Unit) {
    val failure = state.olderFailure
    val localizer = LocalLocalizer.current
    // Loading takes precedence: if a page is in flight while an older failure is still set, only
    // the spinner shows.
    when {
        state.loadingOlder -> Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) { Spinner() }
        failure != null -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A refusal's own text wins; otherwise the generic API error message.
            val text = failure.refusal?.let { telegramText(localizer, it) }
                ?: localizer.message(failure.error)
            StatusLine(
                text,
                Modifier.weight(1f, fill = false),
                StatusLineTone.Error,
            )
            // Without this flag the error text shows alone and the user has no retry control.
            if (failure.mayOfferRetry) {
                LifeOSButton(
                    text(StringKeys.telegramChatOlder),
                    OLDER_KEY,
                    onLoadOlder,
                    kind = ButtonKind.Text,
                    size = ButtonSize.Compact,
                )
            }
        }
        else -> Unit
    }
}

/** Scrolls the [target] message into view and then centres it in the viewport. */
@Composable
private fun RevealTarget(items: List<ChatItem>, listState: LazyListState, target: Long?) {
    // The effect restarts whenever the target or the item count changes, so a target that is not
    // loaded yet is searched again after each page arrives. For example, if target 42 is missing
    // and a page adds items, the size change reruns the lookup for "m-42".
    LaunchedEffect(target, items.size) {
        val reveal = target ?: return@LaunchedEffect
        val index = items.indexOfFirst { it.key == "m-$reveal" }
        if (index >= 0) {
            // The jump happens first so the item gets laid out; otherwise centerOffset would not
            // find it among the visible items and would return null.
            listState.scrollToItem(index)
            centerOffset(listState, index)
                ?.let { listState.animateScrollBy(value = it) }
        }
    }
}

/** The scroll distance that centres the item at [index], or null when it is not visible. */
private fun centerOffset(
    listState: LazyListState,
    index: Int,
): Float? {
    val layout = listState.layoutInfo
    val info = layout.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
    // For example, an item at offset 300 with size 100 has its centre at 350. With a viewport from
    // 0 to 1000 the middle is 500, so the result is -150. Integer division truncates odd sizes.
    val center = info.offset + info.size / 2
    return (center - (layout.viewportStartOffset + layout.viewportEndOffset) / 2).toFloat()
}

/** Animates the feed to the message with [id], if it is loaded. */
private suspend fun revealMessage(
    items: List<ChatItem>,
    listState: LazyListState,
    id: Long,
) {
    // If the message is not in the loaded items, this returns without scrolling and does not load
    // more pages.
    val index = items.indexOfFirst { it.key == "m-$id" }
    if (index < 0) return
    listState.animateScrollToItem(index)
}
