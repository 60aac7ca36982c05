/*
 * Decides how a message's answer is shown and renders its structured layout. answerFaceOf builds
 * the face from the renderer registry's kill switches and UI preference, and remembers it per
 * message and flags. rememberAnswerFace wraps that choice and reports any text fallback from an
 * effect. AnswerUiView stacks the layout's pieces in a column, AnswerPieceView renders each piece
 * by its kind, and bullets are exposed to accessibility as one collection.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

import life.lifeos.core.artifacts.LocalArtifactRenderers
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.featurekit.composer.deviceLocationAvailable
import life.lifeos.feature.conversation.logic.AnswerFace
import life.lifeos.feature.conversation.logic.AnswerPiece
import life.lifeos.feature.conversation.logic.AnswerUi
import life.lifeos.feature.conversation.logic.MarkupBlock

/**
 * The face this message's answer renders with. When the face falls back to
 * text, the fallback reason is reported once per message and reason through
 * the registry's reporter.
 */
@Composable
fun rememberAnswerFace(message: RoomMessage): AnswerFace {
    // With no registry provided, nothing is reported, and answerFaceOf treats every kill switch as
    // off and the UI preference as false.
    val registry = LocalArtifactRenderers.current
    val view = message.answerUi
    val face = answerFaceOf(message)
    // Only a Text face carries a fallback reason, so every other face skips reporting.
    val fallback = (face as? AnswerFace.Text)?.fallback
    if (fallback != null && view != null && registry != null) {
        // Keying on message id and reason restarts the effect only when one of them changes, so
        // recompositions alone don't report again.
        LaunchedEffect(message.id, fallback) {
            registry.services.reporter.report(
                message.id, "answer-ui", AnswerUi.version(view), fallback,
            )
        }
    }
    return face
}

/** Picks the face from the registry's kill switches and preference, without reporting anything. */
@Composable
fun answerFaceOf(message: RoomMessage): AnswerFace {
    val registry = LocalArtifactRenderers.current
    val view = message.answerUi
    // The comparison with true turns a null registry into false, and the switch is checked against
    // this answer's own version.
    val disabled = view != null && registry?.isDisabled("answer-ui", AnswerUi.version(view)) == true
    // The tree switch counts only when the answer has a tree, and it is always checked at version
    // 1.
    val treeDisabled = view?.tree != null && registry?.isDisabled("ui-tree", 1) == true
    val prefersUi = registry?.prefersUi("answer-ui") ?: false
    // The face is recomputed only when the message or one of the three flags changes.
    val face = remember(message, disabled, treeDisabled, prefersUi) {
        AnswerUi.face(message, disabled, treeDisabled, prefersUi, deviceLocationAvailable)
    }
    return face
}

/** The answer's pieces in a column, each after the first spaced by its own gap. */
@Composable
internal fun AnswerUiView(face: AnswerFace.Layout, press: AnswerPress) {
    Column(
        Modifier.testTag("answer-ui"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The first piece gets no top padding, and each later piece is padded by its own gap; for
        // example, a Buttons piece after a heading sits Spacing.step2 below it.
        face.pieces.forEachIndexed { index, piece ->
            AnswerPieceView(
                piece = piece,
                press = press,
                modifier = if (index == 0) Modifier else Modifier.padding(top = piece.gapBefore()),
            )
        }
    }
}

/**
 * Heading and paragraph pieces wrap their single block in a Box that merges descendants, so each
 * reads as one node; only the heading is marked as a heading.
 */
@Composable
private fun AnswerPieceView(
    piece: AnswerPiece,
    press: AnswerPress,
    modifier: Modifier,
) {
    when (piece) {
        is AnswerPiece.Heading -> Box(
            modifier.testTag("answer-ui-heading").semantics(mergeDescendants = true) {
                heading()
            },
        ) { MessageTextView(listOf(piece.block)) }

        is AnswerPiece.Paragraph -> Box(
            modifier.testTag("answer-ui-paragraph").semantics(mergeDescendants = true) {},
        ) { MessageTextView(listOf(piece.block)) }

        is AnswerPiece.Bullets -> BulletsView(piece.items, modifier)

        is AnswerPiece.Buttons -> AnswerButtonsView(piece.buttons, press, modifier)
    }
}

/** The bullet items as one accessibility collection, one row per item. */
@Composable
private fun BulletsView(items: List<MarkupBlock.Item>, modifier: Modifier) {
    Column(
        modifier.testTag("answer-ui-bullets").semantics(mergeDescendants = true) {
            // One row per item in a single column, so three items give rows 0 to 2, matching the
            // row indexes set below.
            collectionInfo = CollectionInfo(rowCount = items.size, columnCount = 1)
        },
    ) {
        items.forEachIndexed { index, item ->
            val gap = if (index == 0) Modifier else Modifier.padding(top = gapBefore(item))
            Box(
                gap.semantics(mergeDescendants = true) {
                    collectionItemInfo = CollectionItemInfo(
                        rowIndex = index, rowSpan = 1, columnIndex = 0, columnSpan = 1,
                    )
                },
            ) { MessageTextView(listOf(item)) }
        }
    }
}

/**
 * A piece's gap is that of its first block, so Bullets uses its first item, and first() throws on
 * an empty item list.
 */
private fun AnswerPiece.gapBefore(): Dp = when (this) {
    is AnswerPiece.Heading -> gapBefore(block)
    is AnswerPiece.Paragraph -> gapBefore(block)
    is AnswerPiece.Bullets -> gapBefore(items.first())
    is AnswerPiece.Buttons -> Spacing.step2
}
