/*
 * Renders one outgoing chat message as a right-aligned bubble, indented from the start edge, with
 * a status area below it that depends on TelegramRefusal.outgoing. A null refusal counts as a
 * message still moving, which gets a sending meta line unless its state is already Sent. A
 * refusal's localized text goes into a failed meta line, followed by either a retry button or an
 * error status line.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramOutgoingState
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MessageMeta
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReadState
import life.lifeos.core.designsystem.ReadStatus
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.clock
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.telegramText

/** Outgoing message row: the bubble, then either the sending meta or the refusal with an optional retry. */
@Composable
fun OutgoingRowView(
    outgoing: TelegramOutgoing,
    onRetry: (TelegramOutgoing) -> Unit,
) {
    // A null result means nothing blocks the message, so it is either in flight or already sent.
    val refusal = TelegramRefusal.outgoing(outgoing)
    val moving = refusal == null

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = Spacing.step6)
                .testTag("telegram-outgoing-${outgoing.clientRequestId}"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.End,
    ) {
        // IntrinsicSize.Max sizes the bubble to its content's widest intrinsic width rather than
        // the full row.
        Bubble(own = true, modifier = Modifier.width(IntrinsicSize.Max)) {
            // Empty text leaves the bubble with no content.
            if (outgoing.text.isNotEmpty()) {
                LifeOSText(outgoing.text, style = TextStyle.Body, color = Palette.ink)
            }
        }

        if (moving) {
            // A Sent message with no refusal shows the bubble alone, with no meta line.
            if (outgoing.state != TelegramOutgoingState.Sent) SendingMeta(outgoing)
            // Leaving the column here means the steps below run only when a refusal exists.
            return@Column
        }

        FailedMeta(telegramText(LocalLocalizer.current, refusal))

        // The lambda is remembered against both the message and the callback, so the button gets a
        // new handler only when one of them changes.
        if (refusal.mayOfferRetry) {
            val label = text(StringKeys.telegramMessageRetry)
            LifeOSButton(
                label,
                "telegram-outgoing-retry",
                remember(outgoing, onRetry) { { onRetry(outgoing) } },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                icon = IconName.REFRESH,
            )
        } else {
            // Without a retry offer, the refusal text appears twice: in the failed read status and
            // again in this error line.
            StatusLine(telegramText(LocalLocalizer.current, refusal), tone = StatusLineTone.Error)
        }
    }
}

/** Meta line under a refused message: the "not sent" label and a failed read status carrying the reason. */
@Composable
private fun FailedMeta(reason: String) {
    MessageMeta {
        MetaText(text(StringKeys.nativeTelegramChatNotSent))
        ReadStatus(
            state = ReadState.Failed,
            label = reason,
            modifier = Modifier.testTag("telegram-outgoing-failed"),
        )
    }
}

/**
 * Meta line for a message that is still sending: its creation time, when it can be formatted, then
 * the sending read status.
 */
@Composable
private fun SendingMeta(outgoing: TelegramOutgoing) {
    MessageMeta {
        // clock can return null, and then only the read status is shown.
        val clockLabel = rememberTimeFormat().clock(outgoing.createdAt)
        if (clockLabel != null) MetaText(clockLabel)
        ReadStatus(
            state = ReadState.Sending,
            label = text(StringKeys.telegramMessageSending),
            modifier = Modifier.testTag("telegram-outgoing-sending"),
        )
    }
}
