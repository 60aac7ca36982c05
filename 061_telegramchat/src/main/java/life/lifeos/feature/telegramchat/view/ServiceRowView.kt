/*
 * Renders Telegram service messages as rows in a chat. ServiceRowView picks a layout based on
 * whether the message carries a call. A call goes to CallRow, which places a CallRecordFrame at
 * one edge. Any other message goes to ServiceCaption, whose text comes from the serviceCaption
 * fallback chain. MigratedHistoryRow is independent and draws a fixed caption. Test tags embed the
 * message id, so each row can be found on its own.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.contracts.RoomMessageCall
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.CallRecordFrame
import life.lifeos.core.featurekit.callRecordFace
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.clock
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.telegramServiceText
import life.lifeos.feature.telegramchat.logic.ServiceText

/**
 * Service captions and call rows: a call is shown as a `CallRecordFrame` aligned by direction,
 * any other service message as a centered caption. No bubble, no avatar, no tail.
 */
@Composable
fun ServiceRowView(message: TelegramMessage) {
    val call = message.call
    if (call != null) {
        CallRow(message, call)
    } else {
        ServiceCaption(message)
    }
}

@Composable
private fun CallRow(message: TelegramMessage, call: RoomMessageCall) {
    // Incoming calls sit at the start edge and outgoing calls at the end edge. This works because
    // the Box fills the full width, so contentAlignment can push the frame to either side.
    val alignment = if (call.incoming) Alignment.CenterStart else Alignment.CenterEnd
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.step1),
        contentAlignment = alignment,
    ) {
        val l = LocalLocalizer.current
        // The tag includes the message id, so a message with id 42 gets "telegram-call-42" and no
        // two call rows share a tag.
        CallRecordFrame(
            face = l.callRecordFace(call),
            time = rememberTimeFormat().clock(message.sentAt),
            tag = "telegram-call-${message.id}",
        )
    }
}

@Composable
private fun serviceCaption(message: TelegramMessage): String {
    val localizer = LocalLocalizer.current
    // Each fallback runs only when the step before it yields null. Structured service info comes
    // first, then a localized string for the service kind, then the raw text if it is not blank,
    // then a generic service label. A blank or whitespace-only text is therefore skipped.
    return telegramServiceText(localizer, message.serviceInfo, message.senderName)
        ?: ServiceText.key(message.service)?.let { text(it) }
        ?: message.text.takeIf { it.isNotBlank() }
        ?: text(StringKeys.telegramMessageService)
}

@Composable
private fun ServiceCaption(message: TelegramMessage) {
    LifeOSText(
        text = serviceCaption(message),
        style = TextStyle.Caption,
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .semantics { liveRegion = LiveRegionMode.Polite }
            .testTag("telegram-service-${message.id}"),
    )
}

/** Centered caption marking migrated topic history. */
@Composable
fun MigratedHistoryRow() {
    // This row takes no message, so its text and tag are the same wherever it appears.
    LifeOSText(
        text = text(StringKeys.telegramTopicsMigratedHistory),
        style = TextStyle.Caption,
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.step2)
            .testTag("telegram-migrated-history"),
    )
}
