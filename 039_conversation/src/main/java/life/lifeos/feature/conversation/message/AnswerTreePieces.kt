package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.offset
import life.lifeos.core.artifacts.CheckedUiTree
import life.lifeos.core.artifacts.UiTreePiece
import life.lifeos.core.artifacts.UiTreePieces
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.bubbleLineGap
import life.lifeos.feature.conversation.logic.AnswerFace

/**
 * Node types that count as words. `wordsOnly` also accepts `Stack`, but the bubble choice does
 * not.
 */
private val WORDS = setOf("Text", "Heading")
private const val LEAD = "answer-ui-lead"
private const val TAIL = "answer-ui-tail"

/**
 * Shows an answer tree split into pieces: a card piece is framed no wider than the widest
 * answer bubble, a bubble piece goes into a text bubble when it holds only words and into a
 * wide bubble otherwise. The lead sits above the first piece and the tail below the last.
 */
@Composable
internal fun AnswerTreePiecesBubble(
    message: RoomMessage,
    face: AnswerFace.Tree,
    press: AnswerPress,
    roomId: String,
    lead: @Composable () -> Unit,
    tail: @Composable () -> Unit,
) {
    // Read once outside the piece loop so every card piece is capped at the same width.
    val widest = widestAnswerBubble()
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        AnswerTreePiecesView(face, message, press, roomId) { piece, first, last, content ->
            when (piece) {
                is UiTreePiece.Bubble -> {
                    // A piece gets the text bubble only if all its nodes are `Text` or `Heading`
                    // and it is not the last piece of a message with a link preview; otherwise it
                    // gets the wide bubble.
                    val words = piece.ids.all { face.tree.node(it).type in WORDS } && !(last && message.linkPreview != null)
                    if (words) {
                        TextBubble(
                            mine = message.author.isSelf,
                            modifier = Modifier.testTag("answer-ui-bubble"),
                            content = {
                                Column {
                                    // The lead goes only in the first piece and the tail only in
                                    // the last, so each appears once across all pieces.
                                    if (first) PieceEdge(LEAD, bubbleLineGap, after = true, lead)
                                    content()
                                    if (last) PieceEdge(TAIL, bubbleLineGap, after = false, tail)
                                }
                            },
                        )
                    } else {
                        WideAnswerBubble(
                            mine = message.author.isSelf,
                            modifier = Modifier.testTag("answer-ui-bubble"),
                            content = {
                                Column {
                                    if (first) PieceEdge(LEAD, bubbleLineGap, after = true, lead)
                                    content()
                                    if (last) PieceEdge(TAIL, bubbleLineGap, after = false, tail)
                                }
                            },
                        )
                    }
                }
                is UiTreePiece.Card -> {
                    // Gap only where the lead measured: an unshown edge takes no air.
                    Column(modifier = Modifier.widthIn(max = widest)) {
                        if (first) PieceEdge(LEAD, Spacing.step1, after = true, lead)
                        Box(modifier = Modifier.testTag("answer-ui-feed-card")) { content() }
                        if (last) PieceEdge(TAIL, Spacing.step1, after = false, tail)
                    }
                }
            }
        }
    }
}

@Composable
private fun PieceEdge(
    tag: String,
    gap: Dp,
    after: Boolean,
    content: @Composable () -> Unit,
) = Column(
    modifier = Modifier.testTag(tag).gapIfShown(gap, after),
    verticalArrangement = Arrangement.spacedBy(gap),
) { content() }

/**
 * Collapses an edge that measured empty to no height and no gap. Otherwise the gap is added
 * below the edge when it comes [after] nothing, or above it when it follows other content.
 */
private fun Modifier.gapIfShown(
    gap: Dp,
    after: Boolean,
): Modifier =
    layout { measurable, constraints ->
        val space = gap.roundToPx()
        // Measuring against constraints shrunk by the gap keeps edge plus gap within the parent's
        // bounds; for an 8px gap and 100px max height, the edge gets at most 92px.
        val placeable = measurable.measure(constraints.offset(vertical = -space))
        // An edge that draws nothing reports zero height and adds no gap, so an empty lead or tail
        // leaves no blank strip.
        if (placeable.height == 0) layout(placeable.width, 0) { placeable.place(0, 0) }
        else layout(placeable.width, placeable.height + space) { placeable.place(0, if (after) 0 else space) }
    }

/** True when every node of the tree is a word node or a `Stack`. */
internal fun CheckedUiTree.wordsOnly(): Boolean = tree.nodes.all { it.type in WORDS || it.type == "Stack" }

/**
 * The message's tree face when it splits into pieces; null when the answer is shown as
 * text, has no tree face, or does not split.
 */
@Composable
internal fun piecedTree(message: RoomMessage): AnswerFace.Tree? {
    // A missing provider yields null, which counts the same as not showing text.
    val asText: MutableState<Boolean>? = LocalAnswerAsText.current
    if (asText?.value == true) return null
    val face = answerFaceOf(message) as? AnswerFace.Tree ?: return null
    // A null from `UiTreePieces.of` means the tree does not split, so the caller gets null.
    return if (UiTreePieces.of(face.tree) != null) face else null
}
