/*
 * Renders the body of a chat context screen: a state area above a bottom bar holding a button that
 * calls controls.back. The state area switches on a ContextView. Loading shows a centred loading
 * status. Failed shows the view's error text, plus a retry button wired to controls.retry only
 * when mayRetry is set. Ready shows a message feed built from the dialog and the view's messages,
 * and Live leaves the area empty. Retry and back come from ContextControls, and the feed gets its
 * callbacks from ChatFeedHooks.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.BarFrame
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.feature.telegramchat.model.ContextView

@Composable
internal fun ChatContextBody(
    view: ContextView,
    dialog: TelegramDialog?,
    hooks: ChatFeedHooks,
    controls: ContextControls,
) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // weight(1f) gives this area all the height the bar leaves free, so the bar stays at the
        // bottom even when the area draws nothing.
        Box(Modifier.weight(1f)) {
            // dialog is read only in the Ready branch, so a null dialog reaches the feed state
            // there and nowhere else.
            when (view) {
                // Live draws nothing here, but the bar with its back button still renders below.
                ContextView.Live -> {}
                is ContextView.Loading -> Box(
                    Modifier.fillMaxSize().padding(Spacing.step4),
                    contentAlignment = Alignment.Center
                ) {
                    InlineStatus(
                        text(StringKeys.nativeTelegramChatContextLoading),
                        Modifier.testTag("telegram-chat-context-loading"),
                        InlineStatusTone.Loading
                    )
                }
                is ContextView.Failed -> Column(
                    Modifier.fillMaxSize().padding(Spacing.step4),
                    verticalArrangement = Arrangement.spacedBy(Spacing.step3, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The failure text comes from the view itself rather than a string key, so
                    // each failure shows its own message.
                    InlineStatus(
                        view.text,
                        Modifier.testTag("telegram-chat-context-failed"),
                        InlineStatusTone.Error
                    )
                    // When mayRetry is false, the only action left is the back button in the bar.
                    if (view.mayRetry) {
                        LifeOSButton(
                            text(StringKeys.commonRetry),
                            "telegram-chat-context-retry",
                            controls.retry,
                            kind = ButtonKind.Secondary,
                            size = ButtonSize.Compact,
                            icon = IconName.REFRESH,
                        )
                    }
                }
                is ContextView.Ready -> ChatFeedView(
                    TelegramMessageFeedState(dialog, view.messages),
                    hooks.withoutReads(),
                    0.dp,
                    target = view.target,
                )
            }
        }
        BarFrame(divider = true) {
            // weight(1f) together with fullWidth makes the button fill the bar's width, and the
            // padding is applied after readableColumn.
            LifeOSButton(
                text(StringKeys.nativeTelegramChatContextLatest),
                "telegram-chat-context-back",
                controls.back,
                kind = ButtonKind.Secondary,
                modifier = Modifier.weight(1f).readableColumn().padding(Spacing.step2),
                fullWidth = true,
            )
        }
    }
}
