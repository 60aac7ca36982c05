package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

import life.lifeos.core.contracts.TelegramForwardOrigin
import life.lifeos.core.contracts.TelegramForwardOriginOrigin
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.BubbleKind
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MarkQuote
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.media.FileView
import life.lifeos.feature.telegramchat.media.LinkPreviewCard
import life.lifeos.feature.telegramchat.media.LocalMediaRevision
import life.lifeos.feature.telegramchat.media.MessageMediaView
import life.lifeos.feature.telegramchat.media.mediaRevision

// One message rendered as a bubble. When the message carries a single
// document, the document gets a file card next to the text bubble.

@Composable
fun MessageBubbleView(
    item: ChatItem.Message,
    onOpenReply: (Long) -> Unit,
    onOpenOrigin: ((TelegramForwardOriginOrigin) -> Unit)? = null,
) {
    // A document in an album of two or more has no file card and goes through MessageMediaView
    // inside the bubble.
    val fileCard = item.fileCard
    if (fileCard == null) {
        TextBubble(item, onOpenReply, onOpenOrigin)
        return
    }
    val message = item.message
    // Outgoing messages align to the end, so the text bubble and the file card line up on the
    // sender's side.
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = if (message.outgoing) Alignment.End else Alignment.Start,
    ) {
        // The bubble only appears when it has content beyond the document. Otherwise the sender
        // name, if shown, sits alone above the file card.
        if (item.hasBubbleText) {
            TextBubble(item, onOpenReply, onOpenOrigin)
        } else if (item.showsAuthor) {
            // Without a text bubble the sender name still shows as a plain line.
            message.senderName?.takeIf { it.isNotBlank() }?.let { sender ->
                LifeOSText(
                    sender,
                    style = TextStyle.LabelL,
                    color = Palette.ink,
                    maxLines = 1,
                )
            }
        }
        FileView(message, fileCard)
    }
}

@Composable
private fun TextBubble(
    item: ChatItem.Message,
    onOpenReply: (Long) -> Unit,
    onOpenOrigin: ((TelegramForwardOriginOrigin) -> Unit)?,
) {
    val message = item.message
    // The width is set to the widest child's intrinsic width, so the quote and link card stretch
    // to the bubble's width rather than filling the row.
    Bubble(
        own = message.outgoing,
        kind = if (message.media?.kind == TelegramMediaKind.Voice) {
            BubbleKind.Voice
        } else {
            BubbleKind.Text
        },
        modifier = Modifier
            .width(IntrinsicSize.Max)
            .testTag("telegram-message-bubble"),
    ) {
        if (item.showsAuthor) {
            message.senderName?.takeIf { it.isNotBlank() }?.let { sender ->
                LifeOSText(
                    sender,
                    style = TextStyle.LabelL,
                    color = Palette.ink,
                    maxLines = 1,
                )
            }
        }
        // Forwarded messages name their source.
        message.forward?.let { forward -> ForwardedFrom(forward, onOpenOrigin) }
        // A reply whose sender name is null gets an empty citation.
        message.replyTo?.let { reply ->
            MarkQuote(
                title = reply.senderName.orEmpty(),
                text = excerptOf(reply.text, reply.media),
                testId = "telegram-message-reply",
                onOpen = remember(onOpenReply, reply) { { onOpenReply(reply.id) } },
            )
        }
        // A single file wears a file card; every other attachment keeps its
        // own view, and the caption always shows under it.
        if (item.fileCard == null) {
            // With a file card, FileView draws the document outside the bubble, so drawing the
            // media here too would show it twice.
            MessageMediaView(message, item.album)
        }
        if (message.text.isNotEmpty()) {
            LifeOSText(message.text, style = TextStyle.Body, color = Palette.ink)
        }
        // A link preview becomes a card at the bottom of the bubble.
        message.link?.let { link ->
            CompositionLocalProvider(
                LocalMediaRevision provides message.mediaRevision,
            ) {
                LinkPreviewCard(link, own = message.outgoing)
            }
        }
    }
}

// A lone document (not part of an album) is shown as a file card.
val ChatItem.Message.fileCard: TelegramMedia?
    get() = message.media?.takeIf { it.kind == TelegramMediaKind.Document && album.size <= 1 }

/**
 * Lists everything TextBubble draws apart from the author and the media. When a file card exists,
 * the media stays out of the bubble, so a bubble with none of these would hold at most the sender
 * name. Anything new drawn in TextBubble belongs here too.
 */
private val ChatItem.Message.hasBubbleText: Boolean
    get() = message.forward != null ||
        message.replyTo != null ||
        message.text.isNotEmpty() ||
        message.link != null

// The source line of a forward. When the origin is known and can be opened,
// the line is clickable and opens it.
@Composable
private fun ForwardedFrom(
    forward: TelegramForwardOrigin,
    onOpenOrigin: ((TelegramForwardOriginOrigin) -> Unit)?,
) {
    val origin = forward.origin
    // The line is clickable only when both the origin and the callback are present. Otherwise it
    // is plain text.
    val modifier = if (origin != null && onOpenOrigin != null) {
        Modifier
            .handCursor()
            .clickable(
                role = Role.Button,
                onClick = remember(origin, onOpenOrigin) { { onOpenOrigin(origin) } },
            )
            .testTag("telegram-message-forward-open")
    } else {
        Modifier
    }
    val label = text(StringKeys.telegramChatForwardedFrom, mapOf("name" to forward.name))
    LifeOSText(label, style = TextStyle.LabelL, color = Palette.ink, modifier = modifier)
}
