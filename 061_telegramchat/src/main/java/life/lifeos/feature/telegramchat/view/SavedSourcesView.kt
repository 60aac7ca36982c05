/*
 * Turns a paged saved-dialog state into the saved-sources screen. SavedSourcesView derives the
 * source list from the loaded pages and shows either one full-screen state (offline, error,
 * loading or empty) or the list. The list has an optional renewing banner at the top, one row per
 * source, and a tail item at the bottom. The tail shows a failure with retry, a load-more button,
 * or nothing. User actions go through SourcesTaps: reload retries, more asks for the next page,
 * and open receives the tapped source.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.contracts.TelegramSavedDialog
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ChatRowContent
import life.lifeos.core.designsystem.ChatRow
import life.lifeos.core.designsystem.ChatRowState
import life.lifeos.core.designsystem.ChatRowSurface
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rowTime
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.model.SavedPaging
import life.lifeos.feature.telegramchat.model.SavedSource
import life.lifeos.feature.telegramchat.model.sources

@Composable
internal fun SavedSourcesView(
    state: SavedPaging<TelegramSavedDialog>,
    look: SourceLook,
    taps: SourcesTaps,
) {
    // The list is rebuilt only when state.pages changes. Other changes, such as busy or failure
    // flipping, reuse the cached list.
    val sources = remember<List<SavedSource>>(state.pages) { state.sources() }
    val failure = state.failure
    Box(
        modifier = Modifier.fillMaxSize().testTag("telegram-saved-chats"),
        contentAlignment = Alignment.TopStart,
    ) {
        // The order of these branches matters. A failure only takes over the screen while no
        // sources are shown, and the offline check comes first so it wins over the generic error.
        // A failure with sources already listed falls through to the list, where SourcesTail shows
        // it below the rows.
        when {
            failure != null && sources.isEmpty() && state.offline -> SavedStateBox {
                OfflineNotice(
                    testId = "telegram-saved-sources-offline",
                    retry = taps.reload,
                )
            }
            failure != null && sources.isEmpty() -> SavedStateBox {
                EmptyState(
                    icon = IconName.ALERT,
                    title = text(StringKeys.telegramSavedSourcesFailed),
                    testId = "telegram-saved-sources-error",
                    action = EmptyAction(
                        title = text(StringKeys.telegramChatsRetry),
                        onClick = taps.reload,
                        icon = IconName.REFRESH,
                        testId = "telegram-saved-sources-retry",
                    ),
                    message = failure,
                )
            }
            // This is reached only without a blocking failure. Once loaded with zero sources, the
            // empty state below is shown instead of the list.
            !state.loaded -> SavedStateBox {
                SavedLoading(text(StringKeys.telegramSavedSourcesLoading), "telegram-saved-sources-loading")
            }
            sources.isEmpty() -> SavedStateBox {
                EmptyState(
                    icon = IconName.BOOKMARK,
                    title = text(StringKeys.telegramSavedSourcesEmpty),
                    testId = "telegram-saved-sources-empty",
                )
            }
            else -> SourcesList(sources = sources, state = state, look = look, taps = taps)
        }
    }
}

@Composable
private fun SourcesList(
    sources: List<SavedSource>,
    state: SavedPaging<TelegramSavedDialog>,
    look: SourceLook,
    taps: SourcesTaps,
) {
    // The label is resolved here in composition so the semantics block below can assign it.
    val sourcesLabel = text(StringKeys.telegramSavedSources)
    LazyColumn(
        modifier = Modifier.fillMaxSize().semantics {
            contentDescription = sourcesLabel
        },
        contentPadding = PaddingValues(top = Spacing.step1, bottom = Spacing.step4),
    ) {
        // The banner gets its own fixed key so rows keep their identity when it appears or
        // disappears.
        if (state.renewed) item(key = "renewed") {
            SavedLoading(text(StringKeys.telegramSavedRenewing), "telegram-saved-renewed")
        }
        // Rows are keyed by savedPeer. LazyColumn keys must be unique, so two sources with the
        // same savedPeer would fail at runtime.
        items(sources, key = { source -> source.dialog.savedPeer }) { source ->
            SourceRow(source, look) { taps.open(source) }
        }
        // The tail item is always emitted, even when SourcesTail draws nothing, so its key stays
        // stable across pages.
        item(key = "tail") {
            SourcesTail(state = state, taps = taps)
        }
    }
}

@Composable
internal fun SourceRow(
    source: SavedSource,
    look: SourceLook,
    onOpen: () -> Unit,
) {
    val format = rememberTimeFormat()
    // One interaction source is shared by clickable and ChatRowSurface, so the surface can react
    // to presses. Indication is null, so clickable draws no effect of its own.
    val interaction = remember { MutableInteractionSource() }
    val dialog = source.dialog
    // With no last message, time becomes an empty string rather than null.
    val content = ChatRowContent(
        avatar = look.avatar(source),
        title = look.title(source),
        time = dialog.message?.let { message ->
            format.rowTime(message.sentAt, format.now)
        }.orEmpty(),
        pinned = dialog.pinned,
        pinnedLabel = text(StringKeys.messengerRoomPreferencesMarkPinned),
    )
    ChatRowSurface(
        state = ChatRowState.Default,
        interaction = interaction,
        modifier = Modifier
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onOpen,
            )
            .testTag("telegram-saved-source"),
    ) {
        // The preview is a single ellipsized line built from the message text and media. It is
        // empty when the dialog has no message.
        ChatRow(
            content = content,
            preview = {
                LifeOSText(
                    text = dialog.message?.let { message -> excerptOf(message.text, message.media) }.orEmpty(),
                    style = TextStyle.BodyL,
                    color = Palette.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
        )
    }
}

@Composable
private fun SourcesTail(state: SavedPaging<TelegramSavedDialog>, taps: SourcesTaps) {
    val failure = state.failure
    // A failure replaces the load-more button, so the user retries through reload rather than
    // more.
    if (failure != null) {
        SavedFailure(
            copy = SavedFailureCopy(
                title = text(StringKeys.telegramSavedSourcesFailed),
                reason = failure,
                testId = "telegram-saved-more-error",
            ),
            retryTestId = "telegram-saved-sources-reload",
            onRetry = taps.reload,
        )
        return
    }
    // When no further pages exist, the tail renders nothing.
    if (!state.more) return
    Box(
        modifier = Modifier.fillMaxWidth().padding(SavedInsets),
        contentAlignment = Alignment.Center,
    ) {
        // While busy, the button is both disabled and shows progress, which blocks repeated more
        // taps during a page load.
        LifeOSButton(
            title = text(StringKeys.telegramSavedMore),
            onClick = taps.more,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            testId = "telegram-saved-sources-more",
            enabled = !state.busy,
            busy = state.busy,
        )
    }
}

@Composable
internal fun SavedFailure(
    copy: SavedFailureCopy,
    retryTestId: String,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(SavedInsets).testTag(copy.testId),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // Title and reason are joined with a newline into one error status rather than shown as
        // two separate texts.
        InlineStatus(
            text = copy.title + "\n" + copy.reason,
            tone = InlineStatusTone.Error,
        )
        LifeOSButton(
            title = text(StringKeys.telegramChatsRetry),
            testId = retryTestId,
            onClick = onRetry,
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            icon = IconName.REFRESH,
        )
    }
}

@Composable
fun SavedStateBox(content: @Composable () -> Unit) {
    // Fills the available space and centers its content, so full-screen states sit in the middle
    // of the screen.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@Composable
fun SavedLoading(
    label: String,
    testId: String,
) {
    // The testId is attached to the padded status itself, so tests can find each loading banner by
    // its own tag.
    InlineStatus(
        text = label,
        modifier = Modifier.padding(SavedInsets).testTag(testId),
        tone = InlineStatusTone.Loading,
    )
}

/**
 * This is the shared padding for the load-more row, failure blocks and loading statuses, keeping
 * their edges aligned.
 */
val SavedInsets = PaddingValues(
    horizontal = Spacing.step4,
    vertical = Spacing.step2,
)
