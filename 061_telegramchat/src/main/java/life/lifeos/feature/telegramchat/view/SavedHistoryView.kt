/*
 * Renders one saved chat's history of message copies in Compose. A top bar holds a back button,
 * the avatar and the title. The body chooses between a skeleton, an empty state and a lazy list,
 * going by a SavedPaging state. The list shows a retry band when that state carries a failure, one
 * tappable row per copy, and an "older" button that asks for the next page. Taps in the body go
 * out through the HistoryTaps callbacks (pick, original, retry, older), so loading and paging stay
 * with the caller, which passes in a new state after each one.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.BarFrame
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.model.SavedPaging

/**
 * The bar for a saved history: a back button to the saved chats, the
 * avatar, and the title as a heading.
 */
@Composable
fun SavedHistoryBar(title: String, avatar: AvatarContent, onBack: () -> Unit) {
    BarFrame {
        IconButton(
            IconName.BACK,
            text(StringKeys.telegramSavedAllChats),
            "telegram-saved-back",
            onBack,
        )
        AvatarStamp(avatar, size = AvatarSize.Md)
        // weight(1f) gives the title whatever width is left after the back button and avatar, so a
        // long title is cut to one line with an ellipsis instead of pushing them out of the bar.
        LifeOSText(
            title,
            TextStyle.Title,
            Modifier.weight(1f).semantics { heading() }.testTag("telegram-saved-history-title"),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The saved history: a loading box while the first read is in flight, an
 * empty box once loaded with nothing, otherwise the list (which also shows
 * a failure).
 */
@Composable
internal fun SavedHistoryView(
    state: SavedPaging<TelegramMessage>,
    /** The copy's name, for the list's label. */
    title: String,
    taps: HistoryTaps,
) {
    Box(
        Modifier.fillMaxSize().testTag("telegram-saved-history"),
        contentAlignment = Alignment.TopStart,
    ) {
        // The branch order matters: any failure skips both boxes and reaches the list. For
        // example, failure set with loaded false and no items still goes to the else branch, and
        // the list then holds only the failure band with its retry button.
        when {
            state.failure == null && !state.loaded ->
                SavedStateBox {
                    SkeletonPlaceholder(listOf(0.75f, 0.6f, 0.7f, 0.5f, 0.65f))
                }
            // Reached only when nothing failed and the first read has finished, so an empty list
            // here really means the chat has no saved copies.
            state.failure == null && state.items.isEmpty() ->
                SavedStateBox {
                    EmptyState(
                        IconName.BOOKMARK,
                        text(StringKeys.telegramSavedHistoryEmpty),
                        "telegram-saved-history-empty",
                    )
                }
            else -> HistoryList(state, text(StringKeys.telegramSavedHistory, mapOf("name" to title)), taps)
        }
    }
}

/**
 * The loaded copies, with a failure band above them and an "older" button
 * below while more remain and nothing failed.
 */
@Composable
private fun HistoryList(state: SavedPaging<TelegramMessage>, label: String, taps: HistoryTaps) {
    // The content description folds the chat's title into the list's label, so a screen reader
    // announces whose history this is.
    LazyColumn(
        modifier = Modifier.fillMaxSize().semantics { contentDescription = label },
        contentPadding = PaddingValues(top = Spacing.step1, bottom = Spacing.step4),
    ) {
        // The band is the first item, so it sits above the copies, and its fixed key keeps it the
        // same item as pages load.
        state.failure?.let { failure ->
            item(key = "failure") {
                SavedFailure(
                    SavedFailureCopy(
                        text(StringKeys.telegramSavedHistoryFailed),
                        failure,
                        "telegram-saved-history-error",
                    ),
                    "telegram-saved-history-retry",
                    taps.retry,
                )
            }
        }
        // Keys come from message ids, so ids must be unique within state.items; LazyColumn throws
        // on duplicate keys.
        items(state.items, key = { it.id }) { message ->
            SavedCopy(message, taps)
        }
        // Hidden while a failure shows, which leaves retry as the only way forward until the
        // caller clears the failure.
        if (state.more && state.failure == null) {
            item(key = "older") {
                Box(Modifier.fillMaxWidth().padding(SavedInsets), contentAlignment = Alignment.Center) {
                    // While busy, the button shows progress and is disabled, so a second tap
                    // cannot ask for another page before the first one returns.
                    LifeOSButton(
                        text(StringKeys.telegramChatOlder),
                        "telegram-saved-older",
                        taps.older,
                        kind = ButtonKind.Text,
                        size = ButtonSize.Compact,
                        busy = state.busy,
                        enabled = !state.busy,
                    )
                }
            }
        }
    }
}

/**
 * One saved copy: its excerpt and send time, the whole text block opening
 * [HistoryTaps.pick]; a forwarded copy also gets a button for its origin.
 * An unparsable send time shows as empty.
 */
@Composable
private fun SavedCopy(message: TelegramMessage, taps: HistoryTaps) {
    val format = rememberTimeFormat()
    val origin = message.forward?.origin
    // The excerpt, or the service phrase when a service message has none.
    val said = excerptOf(message.text, message.media?.kind).ifEmpty {
        // Ends empty only when there is neither an excerpt nor a service marker, for example a
        // plain message without text or media.
        if (message.service != null) text(StringKeys.telegramMessageService) else ""
    }
    Row(
        Modifier.fillMaxWidth().testTag("telegram-saved-copy"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only this column is clickable, not the whole row, so the origin button beside it keeps
        // its own tap target and does not also fire pick.
        Column(
            Modifier.weight(1f)
                .clickable(
                    onClickLabel = text(StringKeys.telegramSavedShow),
                    role = Role.Button,
                ) { taps.pick(message.id) }
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
                .testTag("telegram-saved-copy-open"),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            LifeOSText(
                said,
                TextStyle.BodyL,
                color = Palette.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The time label is always composed, even when empty, so every row keeps the same
            // two-line layout.
            val stamp = ServerDate.parse(message.sentAt)?.let(format::stamp).orEmpty()
            LifeOSText(stamp, TextStyle.Label, color = Palette.inkMuted, maxLines = 1)
        }
        // Opens the message the copy was forwarded from.
        origin?.let {
            // The label is read here, during composition, and captured by the semantics block
            // below, which runs outside composition.
            val label = text(StringKeys.telegramSavedOriginalLabel)
            LifeOSButton(
                text(StringKeys.telegramSavedOriginal),
                "telegram-saved-original",
                { taps.original(it) },
                modifier = Modifier.padding(end = Spacing.step2).semantics { contentDescription = label },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
            )
        }
    }
}
