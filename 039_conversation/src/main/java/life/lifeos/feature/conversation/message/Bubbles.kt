/*
 * Composables for message bubbles: thin wrappers over the design system's Bubble for plain, wide
 * and deleted messages; MessageBubble, which chooses how a message's body draws; and
 * MediaThenCaption, which stacks the attachments above that bubble. MessageBubble first tries a
 * split tree, then an answer face. It falls back to quoted text with a read-more that opens the
 * full-text sheet.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AnswerFace
import life.lifeos.feature.conversation.logic.BubbleMarkup
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.MessagePlacement
import life.lifeos.feature.conversation.logic.StoredMentions

/** A text bubble, on the own side's fill when [mine]. */
@Composable
fun TextBubble(
    mine: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Bubble(own = mine, modifier = modifier, content = content)
}

/** A bubble as wide as an answer may get, for answer pieces that hold more than words. */
@Composable
fun WideAnswerBubble(
    mine: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Only the max width differs from TextBubble: it uses widestAnswerBubble instead of Bubble's
    // default.
    Bubble(own = mine, modifier = modifier, maxWidth = widestAnswerBubble(), content = content)
}

/** The widest an answer bubble or an answer card may get. */
@Composable
@ReadOnlyComposable
fun widestAnswerBubble(): Dp = Metrics.bubbleMaxWidthAssistant

/** What is left of a deleted message: a muted line saying so. */
@Composable
fun DeletedBubble() {
    // Always on the other side's fill, whoever wrote the message; the test tag lets UI tests find
    // deleted rows.
    Bubble(own = false, modifier = Modifier.testTag("message-deleted")) {
        LifeOSText(text(StringKeys.conversationMessageDeleted), TextStyle.Body, color = Palette.inkSecondary)
    }
}

/**
 * A message's bubble: its lead, then its answer (a split tree, a whole tree or a layout) unless
 * the answer is shown as text, else its quote and its text as an excerpt with a read-more that
 * opens the full text.
 */
@Composable
internal fun MessageBubble(placement: MessagePlacement, surroundings: RowSurroundings) {
    val message = placement.message
    // Taken before the pieced check, so the split-tree path and the whole-tree path share one
    // press handler for this message and composer.
    val press = rememberAnswerPress(message, surroundings.composer)
    val pieced = piecedTree(message)
    // A split tree draws the whole row by itself and returns early, so the face, the text fallback
    // and the full-text sheet below never run for it.
    if (pieced != null) {
        AnswerTreePiecesBubble(message, pieced, press, surroundings.roomId, lead = { MessageLead(placement, surroundings) }, tail = {})
        return
    }
    val face = rememberAnswerFace(message)
    // A missing local, or a state holding false, keeps the structured face; only true forces the
    // text branch.
    val asText = LocalAnswerAsText.current?.value == true
    // Keyed by message.id, so a row reused for another message starts with the sheet closed.
    var full by remember(message.id) { mutableStateOf(false) }
    TextBubble(mine = message.author.isSelf, modifier = Modifier.testTag("message-bubble")) {
        MessageLead(placement, surroundings)
        when {
            !asText && face is AnswerFace.Tree -> AnswerTreeView(face, message, press, surroundings.roomId)
            !asText && face is AnswerFace.Layout -> AnswerUiView(face, press)
            else -> {
                // Body and quote are remembered, so the text is extracted and scanned for a quote
                // only when the message or the body changes.
                val body = remember(message) { MessageContent.of(message).text }
                val quote = remember(body) { BubbleMarkup.quote(body) }
                quote?.let { QuoteBlockView(it) }
                // With a quote, the excerpt shows only the text after it, so the quoted part is
                // not drawn twice.
                ExcerptText(
                    quote?.tail ?: body,
                    StoredMentions(message),
                    ExcerptExpand("message-read-more") { full = true },
                )
            }
        }
    }
    // The sheet sits outside the bubble, and closing it resets full so read-more can open it
    // again.
    if (full) FullTextSheet(message) { full = false }
}

/** A caption-led turn: the media first, then the caption's bubble under it. */
@Composable
internal fun MediaThenCaption(
    placement: MessagePlacement,
    surroundings: RowSurroundings,
    attachments: List<RoomArtifact>,
) {
    val message = placement.message
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        // The owner carries the room, the message id and whether the message is the viewer's,
        // which ties the attachments to this message.
        MessageAttachments(attachments, AttachmentOwner(surroundings.roomId, message.id, message.author.isSelf))
        MessageBubble(placement, surroundings)
    }
}
