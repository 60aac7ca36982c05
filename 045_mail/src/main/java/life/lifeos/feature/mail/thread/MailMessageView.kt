/*
 * Renders one mail message as a raised card in Jetpack Compose. MailMessageView stacks up to four
 * private sections in a fixed order: sender, recipients, body, then attachments. Each section
 * reads the same MailMessage. The body and attachment sections also read flags and callbacks from
 * MessageActions and send clicks back through them. The shown() extension supplies the label for
 * every sender and recipient address.
 */
package life.lifeos.feature.mail.thread

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.MailAddress
import life.lifeos.core.contracts.MailMessage
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.FileSizeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys

/**
 * The display address for a sender or recipient — the display name when
 * it has a non-blank one, else the bare address.
 */
fun MailAddress.shown(): String = name?.takeIf { it.isNotBlank() } ?: address

/**
 * One message: sender and when it arrived, the recipient lines, the body, and
 * the attachment list with its download and save actions.
 */
@Composable
fun MailMessageView(
    message: MailMessage,
    actions: MessageActions,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, then fill, surface and padding. Because of that order,
    // the padding sits inside the raised surface and the test tag covers the whole card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Raised)
            .padding(Spacing.step4)
            .testTag("mail-message"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        Sender(message)
        Recipients(message)
        Body(message, actions)
        // When the list is empty, the whole attachment section is skipped, including its header
        // label.
        if (message.attachments.isNotEmpty()) Attachments(message, actions)
    }
}

@Composable
private fun Sender(message: MailMessage) {
    val clock = rememberTimeFormat()
    val from = message.from
    // With no sender, a localized placeholder stands in for the name. The same text also feeds the
    // avatar initials below.
    val name = from?.shown() ?: text(StringKeys.mailThreadNoSender)
    // sentAt is parsed as a server date and then formatted with the remembered clock. If parsing
    // yields null, the caption becomes an empty string rather than the raw value.
    val sent = ServerDate.parse(message.sentAt)?.let(clock::stamp).orEmpty()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar is keyed by the address rather than the display name,
        // falling back to the message id when there is no sender.
        val identity = from?.address ?: message.id
        AvatarStamp(AvatarContent.Initials(name, identity), size = AvatarSize.Md)
        // weight(1f) gives this column the row width left over after the avatar, so the one-line
        // name and date are bounded by that space.
        Column(modifier = Modifier.weight(1f)) {
            LifeOSText(name, style = TextStyle.Title, color = Palette.ink, maxLines = 1)
            LifeOSText(sent, style = TextStyle.Caption, color = Palette.inkMuted, maxLines = 1)
        }
    }
}

@Composable
private fun Recipients(message: MailMessage) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        // A recipient line is omitted when its list is empty. Otherwise the shown() labels are
        // joined with ", " into the "list" placeholder. For example, [a@x, {name "Bo", b@y}]
        // becomes "a@x, Bo".
        if (message.to.isNotEmpty()) {
            LifeOSText(
                text(StringKeys.mailThreadTo, mapOf("list" to message.to.joinToString(", ") { it.shown() })),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
        }
        if (message.cc.isNotEmpty()) {
            LifeOSText(
                text(StringKeys.mailThreadCc, mapOf("list" to message.cc.joinToString(", ") { it.shown() })),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
        }
    }
}

@Composable
private fun Body(message: MailMessage, actions: MessageActions) {
    val plain = message.text
    // The plain-text part wins only when it has non-blank content. A whitespace-only part counts
    // as missing and falls through to the HTML check.
    if (!plain.isNullOrBlank()) {
        LifeOSText(
            plain,
            style = TextStyle.BodyL,
            modifier = Modifier.testTag("mail-message-text"),
            color = Palette.ink,
        )
    } else if (message.html == null && !actions.htmlOnline) {
        // Nothing to show at all.
    } else {
        // No plain-text part: the letter is HTML only, so offer to open it.
        InlineStatus(
            text = text(StringKeys.nativeMailThreadHtmlOnly),
            modifier = Modifier.testTag("mail-message-html-only"),
            tone = InlineStatusTone.Info,
        )
        // This branch runs when an HTML part exists or when actions.htmlOnline is set, even if
        // html is null. The click goes straight to actions.openHtml.
        LifeOSButton(
            title = text(StringKeys.nativeMailThreadOpenHtml),
            testId = "mail-message-open-html",
            onClick = actions.openHtml,
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            icon = IconName.EXTERNAL_LINK,
        )
    }
    // The body held here may be partial; note that the full letter is online.
    if (actions.partial) {
        // This check runs whichever body branch was taken. So the note can appear under plain
        // text, under the HTML prompt, or on its own.
        InlineStatus(
            text = text(StringKeys.nativeMailLetterFullOnline),
            modifier = Modifier.testTag("mail-message-full-online"),
            tone = InlineStatusTone.Info,
        )
    }
    // truncated comes from the message itself and is separate from actions.partial, so both notes
    // can show together.
    if (message.truncated) {
        LifeOSText(
            text(StringKeys.mailThreadTruncated),
            style = TextStyle.Caption,
            color = Palette.inkMuted,
            modifier = Modifier.testTag("mail-message-truncated"),
        )
    }
}

@Composable
private fun Attachments(message: MailMessage, actions: MessageActions) {
    // The localizer is read here during composition, so FileSizeFormat.caption can take it as an
    // ordinary argument inside the loop.
    val localizer = LocalLocalizer.current
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        LifeOSText(text(StringKeys.mailThreadAttachments), style = TextStyle.Label, color = Palette.inkMuted)
        message.attachments.forEach { attachment ->
            val size = FileSizeFormat.caption(attachment.size, localizer)
            // The label fills the attachment string template with the file name and its formatted
            // size.
            val label = text(StringKeys.mailThreadAttachment, mapOf("name" to attachment.name, "size" to size))
            // Both buttons are disabled while actions.downloading holds any id. Only the button
            // whose attachment id matches shows as busy. For example, if downloading is "a2", then
            // "a2" spins while "a1" and every save icon are disabled. When downloading is null,
            // all buttons are enabled again.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the name downloads the attachment.
                LifeOSButton(
                    title = label,
                    onClick = { actions.download(attachment) },
                    modifier = Modifier.weight(1f, fill = false),
                    testId = "mail-attachment",
                    kind = ButtonKind.Secondary,
                    size = ButtonSize.Compact,
                    icon = IconName.FILE_GENERIC,
                    busy = actions.downloading == attachment.id,
                    enabled = actions.downloading == null,
                )
                // The download icon saves a copy to the device.
                IconButton(
                    icon = IconName.DOWNLOAD,
                    label = text(StringKeys.nativeArtifactsSaveToDevice),
                    onClick = { actions.save(attachment) },
                    testId = "mail-attachment-save",
                    enabled = actions.downloading == null,
                )
            }
        }
    }
}
