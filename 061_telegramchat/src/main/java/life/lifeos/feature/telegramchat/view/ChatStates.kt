/*
 * Turns Telegram chat state into on-screen status. ChatOpeningView fills the space before any
 * message list exists, and ChatNotices sits above a loaded list. Both word a failure the same way:
 * a refusal goes through telegramText, and any other failure uses the localized API error. Both
 * pass the caller's retry lambda down to the shared components. Neither holds state of its own;
 * each recomposes from the view or feed state it is given.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.TelegramMessageView
import life.lifeos.core.telegram.telegramText

/**
 * Shown in place of the message list while the chat opens: the inline wait, the
 * offline notice, or the full empty state when opening failed. A refusal is worded
 * by [telegramText], any other failure by the API error text.
 */
@Composable
fun ChatOpeningView(view: TelegramMessageView, onRetry: () -> Unit) {
    val localizer = LocalLocalizer.current
    // Only Failed is handled specially. Every other variant of the view falls through to the
    // opening status below.
    when (view) {
        is TelegramMessageView.Failed -> when {
            // Offline is checked before the refusal or error text, so an offline failure never
            // reaches the empty state. OfflineNotice receives the retry instead.
            view.failure.offline -> OfflineNotice(
                testId = "telegram-chat-offline",
                retry = onRetry,
            )
            else -> {
                // actionTitle is null when mayOfferRetry is false, even though onAction is still
                // passed.
                EmptyState(
                    icon = IconName.ALERT,
                    title = text(StringKeys.telegramChatFailed),
                    testId = "telegram-chat-failed",
                    message = view.failure.refusal?.let { telegramText(localizer, it) } ?: localizer.message(view.failure.error),
                    actionTitle = if (view.failure.mayOfferRetry) text(StringKeys.commonRetry) else null,
                    onAction = onRetry,
                    actionIcon = IconName.REFRESH,
                )
            }
        }

        else -> InlineStatus(
            text = text(StringKeys.telegramChatOpening),
            tone = InlineStatusTone.Loading,
            modifier = Modifier.testTag("telegram-chat-opening"),
        )
    }
}

/**
 * Above the chat: the quiet syncing status first, then the failure — the saved
 * conversation when there is one ([SnapshotNoticeBanner]), an inline status otherwise.
 */
@Composable
fun ChatNotices(state: TelegramMessageFeedState, retry: () -> Unit) {
    val localizer = LocalLocalizer.current
    // Syncing and failure are checked independently, so both statuses can appear together, with
    // syncing first.
    if (state.syncing) {
        InlineStatus(
            text = text(StringKeys.telegramChatLoading),
            tone = InlineStatusTone.Loading,
            modifier = Modifier.padding(Spacing.step3).testTag("telegram-chat-syncing"),
        )
    }

    // Without a failure, only the syncing status, if any, is drawn.
    val failure = state.failure ?: return
    val message = failure.refusal?.let { telegramText(localizer, it) } ?: localizer.message(failure.error)
    // Read into a local so the null check below smart-casts it.
    val savedAt = state.savedAt
    // A savedAt time selects the banner, which pairs the error with that time and offers retry.
    // Without it, the inline status has no retry, and an offline failure gets the Warning tone
    // rather than Error.
    if (savedAt != null) {
        SnapshotNoticeBanner(
            notice = SnapshotNotice(failure.error, savedAt, message),
            testId = "telegram-chat-notice",
            retry = retry,
            modifier = Modifier.padding(Spacing.step3),
        )
    } else {
        InlineStatus(
            text = message,
            tone = if (failure.offline) InlineStatusTone.Warning else InlineStatusTone.Error,
            modifier = Modifier.padding(Spacing.step3).testTag("telegram-chat-stale"),
        )
    }
}
