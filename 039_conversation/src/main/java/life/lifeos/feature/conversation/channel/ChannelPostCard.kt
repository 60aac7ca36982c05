package life.lifeos.feature.conversation.channel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.BubbleReadMore
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.FooteredMessage
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.MessageFooter
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ChannelPost
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.MessageMarkup
import life.lifeos.feature.conversation.logic.StoredMentions
import life.lifeos.feature.conversation.message.AttachmentOwner
import life.lifeos.feature.conversation.message.BubbleMeta
import life.lifeos.feature.conversation.message.DeletedBubble
import life.lifeos.feature.conversation.message.ForwardedLine
import life.lifeos.feature.conversation.message.MarkupText
import life.lifeos.feature.conversation.message.MessageAttachments
import life.lifeos.feature.conversation.message.MessageLinkPreview
import life.lifeos.feature.conversation.message.MessageReactions
import life.lifeos.feature.conversation.message.MessageTextView
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.message.TextBubble
import life.lifeos.feature.conversation.message.markupColors
import life.lifeos.feature.conversation.message.messageMenu

/**
 * How many lines of the post are shown before the card cuts off with an ellipsis and a
 * "read more" action. Used both for the overflow measure and the visible cap.
 */
private const val LEAD_LINES: Int = 4

/**
 * One broadcast card in the channel stream.
 *
 * The card carries the shared message menu and a footered post bubble with meta and
 * reactions; "read more" opens the full post in a sheet.
 */
@Composable
internal fun ChannelPostCard(
    message: RoomMessage,
    surroundings: RowSurroundings,
) {
    // Re-parsed only when the text changes. The sheet takes its title and full body from this
    // value.
    val post = remember(message.text) { ChannelPost.of(message.text) }
    // Keyed on the message id and saved, so an open sheet survives recreation and closes when this
    // slot shows a different message.
    var reading by rememberSaveable(message.id) { mutableStateOf(false) }

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .messageMenu(message, surroundings.actions, text(StringKeys.conversationMessageMenuLabel))
                .testTag("channel-post"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FooteredMessage(
            footer =
                MessageFooter(
                    false,
                    meta = { BubbleMeta(message, null) {} },
                    reactions = { MessageReactions(message, surroundings.actions) },
                ),
            side = Alignment.Start,
            modifier = Modifier.widthIn(max = bubbleMaxWidth()),
        ) {
            // A deleted post shows the deleted card; a live one its bubble and attachments.
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
                // A post counts as live only while deletedAt is null. A deleted post shows no text
                // or attachments.
                if (message.deletedAt == null) {
                    ChannelPostBubble(
                        message = message,
                        roomId = surroundings.roomId,
                        onRead = { reading = true },
                    )
                    // Attachments are drawn below the bubble, not inside it, and only when there
                    // is at least one.
                    val attachments = MessageContent.of(message).attachments
                    if (attachments.isNotEmpty()) {
                        MessageAttachments(attachments, AttachmentOwner(surroundings.roomId, message.id, false))
                    }
                } else {
                    DeletedBubble()
                }
            }
        }
    }

    // The sheet is placed outside the card's column, so it is not laid out inside the bubble. It
    // only opens through the read-more action, which appears only for clipped text.
    if (reading) {
        ChannelPostSheet(post, message, onDismiss = { reading = false })
    }
}

/**
 * The bubble itself: an optional forwarded line, the clipped post text with its
 * read-more action, and the link preview.
 */
@Composable
public fun ChannelPostBubble(
    message: RoomMessage,
    roomId: String,
    onRead: () -> Unit,
) {
    // A post with no text, no forward source and no link preview renders nothing.
    if (message.text.isBlank() && message.forwardedFrom == null && message.linkPreview == null) return
    // This is parsed again here because this public bubble can be used without the card and cannot
    // reach the card's value.
    val post = remember(message.text) { ChannelPost.of(message.text) }
    TextBubble(
        mine = false,
        modifier = Modifier.testTag("channel-post-bubble"),
    ) {
        message.forwardedFrom?.let { ForwardedLine(it.authorName) }
        // A post with no title names itself in the spoken label by its lead instead.
        PostText(message = message, readLabel = text(StringKeys.conversationChannelFeedReadMoreLabel, mapOf("title" to (post.title ?: post.lead))), onRead = onRead)
        // The post's link shows as a rich preview card, like any message.
        message.linkPreview?.let { MessageLinkPreview(it, roomId, message.id) }
    }
}

/**
 * The post text capped at [LEAD_LINES] lines, with a "read more" action only when the
 * text overflows that cap.
 */
@Composable
private fun PostText(
    message: RoomMessage,
    readLabel: String,
    onRead: () -> Unit,
) {
    val colors = markupColors()
    // Keyed on the colours as well as the text, so a palette change rebuilds the styled spans.
    val display = remember(message.text, colors) { MarkupText.joined(MessageMarkup.blocks(message.text, StoredMentions(message)), colors) }
    if (display.isEmpty()) return // a blank body renders nothing, like an empty text bubble
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val body = textStyle(TextStyle.Body).copy(color = Palette.ink)
    // Text width inside the widest bubble, in pixels.
    val textWidth = with(density) { (bubbleMaxWidth() - Metrics.bubblePaddingX * 2).roundToPx() }
    // Measured at the maximum bubble width to learn whether the capped text is cut.
    val clipped =
        remember(display, body, textWidth) {
            // The measure must use the same text, style and line cap as the BasicText below, or
            // the read-more action could disagree with what is drawn.
            measurer
                .measure(
                    text = display,
                    style = body,
                    maxLines = LEAD_LINES,
                    constraints = Constraints(maxWidth = textWidth),
                ).hasVisualOverflow
        }
    // The ellipsis marks the cut. The full text is only reachable through the sheet.
    BasicText(
        text = display,
        style = body,
        maxLines = LEAD_LINES,
        overflow = TextOverflow.Ellipsis,
    )
    // Text that fits within the cap gets no action, so such a post has no way to open the sheet.
    if (clipped) {
        BubbleReadMore(
            action =
                ChatAction(
                    label = text(StringKeys.conversationChannelFeedReadMore),
                    testId = "channel-post-read-more",
                    perform = onRead,
                ),
            // Accessibility services announce the fuller label naming the post.
            modifier = Modifier.semantics { contentDescription = readLabel },
        )
    }
}

/**
 * The "read more" surface: the full post body in a scrollable sheet titled with the
 * post's title.
 */
@Composable
private fun ChannelPostSheet(
    post: ChannelPost,
    message: RoomMessage,
    onDismiss: () -> Unit,
) {
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(expanded = true),
        head = SheetHead(title = post.title.orEmpty()),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Spacing.step4),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The sheet shows the whole body with no line cap, scrolling when it is taller than
            // the sheet.
            val full = post.body
            // Mentions come from the message, so the sheet links the same people as the bubble.
            val blocks = remember(full) { MessageMarkup.blocks(full, StoredMentions(message)) }
            MessageTextView(blocks = blocks)
        }
    }
}
