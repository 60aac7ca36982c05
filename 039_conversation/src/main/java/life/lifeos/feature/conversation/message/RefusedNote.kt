/*
 * Shows the note under a refused outgoing message: an error banner with the refusal reason, a
 * label saying only the user sees the message, and a row of compact buttons. Each button hands the
 * same OutgoingMessage back to the caller's discard or retry callback. RefusalResend.of decides
 * from the message and refusal code whether a resend label exists. When it returns null, only the
 * discard button is shown.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.OutgoingMessage

/**
 * What the user sees under an outgoing message that was refused: the reason for the
 * refusal, a button to discard the message and, where [RefusalResend] offers one, a
 * button to send it again.
 */
@Composable
internal fun RefusedNote(
    outgoing: OutgoingMessage,
    code: String,
    retry: (OutgoingMessage) -> Unit,
    discard: (OutgoingMessage) -> Unit,
) {
    // Works out the resend label once per composition, from the message and the code together, so
    // the same code can allow a resend for one message and not for another.
    val resend = RefusalResend.of(outgoing, code)
    // The column fills the width, and Alignment.End lines the banner, label and button row up on
    // the trailing side.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.End,
    ) {
        // The reason text comes from RefusalResend for this code, resolved through the current
        // LocalLocalizer.
        Banner(
            RefusalResend.reason(code, LocalLocalizer.current),
            "pending-refusal",
            tone = BannerTone.Error,
        )
        OnlyYouLabel()
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSButton(
                text(StringKeys.nativeConversationMessageDontSend),
                "unsent-discard",
                remember(discard, outgoing) { { discard(outgoing) } },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
            )
            // Offered only where RefusalResend gives a resend label for this refusal.
            resend?.let {
                LifeOSButton(
                    text(it),
                    "unsent-resend",
                    remember(retry, outgoing) { { retry(outgoing) } },
                    kind = ButtonKind.Outline,
                    size = ButtonSize.Compact,
                )
            }
        }
    }
}

/** Label under an unsent message telling that only the user sees it. */
@Composable
internal fun OnlyYouLabel() {
    // The test tag lets UI tests find the label.
    Row(
        modifier = Modifier.testTag("pending-only-you"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and caption share Palette.inkMuted so the label reads as secondary to the
        // banner.
        LifeOSIcon(IconName.EYE, size = Metrics.iconSizeSm, tint = Palette.inkMuted)
        LifeOSText(
            text = text(StringKeys.chatDeliveryNoteOnlyYou),
            style = TextStyle.CaptionRegular,
            color = Palette.inkMuted,
        )
    }
}
