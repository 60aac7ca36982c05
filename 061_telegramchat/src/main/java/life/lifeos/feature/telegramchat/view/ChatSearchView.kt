/*
 * Chat search UI built from a ChatSearchState that the caller owns and passes in. ChatSearchBar
 * shows the query and reports edits and closing through callbacks. ChatSearchResults picks exactly
 * one view for the current state, and only the hit list has a trailing MoreHits row. User intent
 * flows back only through callbacks or SearchHitActions (retry, open, more), so any change to the
 * display must come from a new state.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.model.ChatSearchState
import life.lifeos.feature.telegramchat.model.SearchMore

/** Search field with a close button; the field takes focus when first shown. */
@Composable
fun ChatSearchBar(
    state: ChatSearchState,
    onQuery: (String) -> Unit,
    onClose: () -> Unit,
) {
    // remember keeps the same FocusRequester across recompositions. LaunchedEffect(Unit) runs once
    // when the bar enters composition, so focus is requested only on first show and not after
    // every query edit. It relies on the requester being attached to the field below.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surface)
            .padding(end = Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The field is controlled: it displays state.query and only forwards edits, so typed text
        // appears only once the caller stores it. weight(1f) gives the field all the width left
        // after the close button.
        SearchField(
            text = state.query,
            onTextChange = onQuery,
            placeholder = text(StringKeys.telegramChatSearchPlaceholder),
            testId = "telegram-chat-search-field",
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
                .focusRequester(focus),
        )
        IconButton(
            icon = IconName.CLOSE,
            label = text(StringKeys.telegramChatSearchClose),
            testId = "telegram-chat-search-close",
            onClick = onClose,
        )
    }
}

/** Hit list with a "more" row, or the offline, failure, loading, hint or empty state. */
@Composable
internal fun ChatSearchResults(state: ChatSearchState, actions: SearchHitActions, saved: Boolean = false, bottomInset: Dp = 0.dp) {
    val hits = state.hits
    // Branch order decides precedence. A failure wins over loading, and offline matters only when
    // there is a failure. For example, failure set, offline false and loading true shows the retry
    // error, not the spinner. When asks is false, the hint shows even if hits exist.
    when {
        state.failure != null && state.offline -> OfflineNotice(
            testId = "telegram-chat-search-offline",
            retry = actions.retry,
        )
        state.failure != null -> EmptyState(
            icon = IconName.ALERT,
            title = state.failure,
            testId = "telegram-chat-search-failed",
            actionTitle = text(StringKeys.commonRetry),
            onAction = actions.retry,
            actionIcon = IconName.REFRESH,
        )
        state.loading -> LoadingState(label = text(StringKeys.telegramChatSearchBusy))
        !state.asks -> EmptyState(
            icon = IconName.SEARCH,
            title = text(if (saved) StringKeys.telegramChatSearchSavedHint else StringKeys.telegramChatSearchHint),
            testId = "telegram-chat-search-hint",
        )
        // Reached only when asks is true; a null list and an empty list both show the "nothing
        // found" message.
        hits.isNullOrEmpty() -> EmptyState(
            icon = IconName.SEARCH,
            title = text(StringKeys.telegramChatSearchNothing),
            testId = "telegram-chat-search-nothing",
        )
        else -> LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(if (saved) Palette.surface else Palette.canvas)
                .testTag("telegram-chat-search-results"),
            contentPadding = PaddingValues(top = Spacing.step2, bottom = bottomInset),
        ) {
            // Items are keyed by message id, and LazyColumn requires keys to be unique, including
            // against the "more" key. Each row passes the query and the saved flag to its bubble
            // and opens that message's id on tap.
            items(hits, key = { it.message.id }) { hit ->
                SearchHitBubble(hit, HitLook(state.query, saved)) { actions.open(hit.message.id) }
            }
            // The more row appears only while state.more is non-null, after the last hit. The
            // bottomInset content padding keeps it clear of anything overlaying the list bottom.
            state.more?.let { more ->
                item(key = "more") { MoreHits(more, actions.more) }
            }
        }
    }
}

/**
 * Load-more row: an optional error line above a full-width button that requests the next page.
 */
@Composable
private fun MoreHits(more: SearchMore, onMore: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // The error is shown above the button rather than replacing it, so the same button serves
        // as the retry.
        more.failure?.let {
            InlineStatus(text = it, modifier = Modifier.testTag("telegram-chat-search-more-failed"), tone = InlineStatusTone.Error)
        }
        // While more.loading is true, the button is disabled and busy and its label changes, so
        // repeated taps cannot fire onMore again until loading ends.
        LifeOSButton(
            title = text(if (more.loading) StringKeys.telegramChatSearchLoadingMore else StringKeys.telegramChatSearchMore),
            testId = "telegram-chat-search-more",
            kind = ButtonKind.Secondary,
            busy = more.loading,
            fullWidth = true,
            enabled = !more.loading,
            onClick = onMore,
        )
    }
}
