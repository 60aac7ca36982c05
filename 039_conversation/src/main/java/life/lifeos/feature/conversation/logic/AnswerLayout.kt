package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.contracts.AnswerUiAction
import life.lifeos.core.contracts.AnswerUiActionOpenUrl
import life.lifeos.core.contracts.AnswerUiActionToAssistant
import life.lifeos.core.contracts.AnswerUiLayoutBlock
import life.lifeos.core.contracts.AnswerUiLayoutBlockActions
import life.lifeos.core.contracts.AnswerUiLayoutBlockHeading
import life.lifeos.core.contracts.AnswerUiLayoutBlockList
import life.lifeos.core.contracts.AnswerUiLayoutBlockParagraph

/**
 * Resolves the bounded `answer-ui` layout into the screen's pieces. A block the catalogue does not
 * know turns the whole answer into this message's text answer ([FallbackReason.UnknownBlock]); so
 * does a button whose action the catalogue does not know ([FallbackReason.UnknownAction]).
 */
object AnswerLayout {
    /** The heading level applied when the producer sent none. */
    private const val DEFAULT_LEVEL = 2

    /** The highest heading level; higher ones are clamped to it. */
    private const val MAX_LEVEL = 3

    /**
     * Marker for unordered lists; a list with ordered == null draws as unordered.
     */
    private const val BULLET = "•"

    /**
     * Resolve [layout] into pieces. A fallback run collapses to a bare [AnswerFace.Text] carrying
     * its reason. Pieces with nothing left to say are dropped, so a run that kept nothing collapses
     * to the same bare face an empty run has.
     */
    fun face(layout: List<AnswerUiLayoutBlock>, stored: StoredMentions): AnswerFace {
        // map is inline, so this return leaves face itself: the first unknown block or action ends
        // the run and later blocks are never resolved. piece returns null only for an Unknown
        // block or from buttons, so any other null means an unknown action.
        val pieces = layout.map { block ->
            piece(block, stored)
                ?: return AnswerFace.Text(
                    if (block is AnswerUiLayoutBlock.Unknown) FallbackReason.UnknownBlock
                    else FallbackReason.UnknownAction,
                )
        }.filterNot { it.isBlank() }
        // An empty layout and a layout whose every piece was blank both give Text(null), with no
        // reason.
        return if (pieces.isEmpty()) AnswerFace.Text(null) else AnswerFace.Layout(pieces)
    }

    /** One block's piece, or null if its parts name nothing the catalogue knows. */
    private fun piece(block: AnswerUiLayoutBlock, stored: StoredMentions): AnswerPiece? =
        when (block) {
            is AnswerUiLayoutBlockHeading -> AnswerPiece.Heading(
                MarkupBlock.Heading(level(block.level), MessageInline.runs(block.text, stored)),
            )

            is AnswerUiLayoutBlockParagraph -> AnswerPiece.Paragraph(
                MarkupBlock.Paragraph(MessageInline.runs(block.text, stored)),
            )

            is AnswerUiLayoutBlockList -> AnswerPiece.Bullets(
                block.items.mapIndexed { index, item ->
                    MarkupBlock.Item(
                        if (block.ordered == true) "${index + 1}." else BULLET,
                        0,
                        MessageInline.runs(item, stored),
                    )
                },
            )

            is AnswerUiLayoutBlockActions -> buttons(block)
            is AnswerUiLayoutBlock.Unknown -> null
        }

    /** The block's buttons, or null when any button names no action the catalogue offers. */
    private fun buttons(block: AnswerUiLayoutBlockActions): AnswerPiece.Buttons? {
        // This return leaves buttons, not just the lambda, so one unknown action discards every
        // button in the block.
        val buttons = block.buttons.map { button ->
            AnswerButton(button.label, move(button.action) ?: return null)
        }
        return AnswerPiece.Buttons(buttons)
    }

    /** The catalogued move, or null for an action this build does not know. */
    private fun move(action: AnswerUiAction): AnswerMove? =
        when (action) {
            is AnswerUiActionToAssistant -> AnswerMove.Ask(action.message)
            is AnswerUiActionOpenUrl -> AnswerMove.Open(action.url)
            is AnswerUiAction.Unknown -> null
        }

    /**
     * toInt truncates toward zero before clamping: 2.9 gives 2, 0.5 gives 0 and then 1, 7.0 gives
     * 3.
     */
    private fun level(raw: Double?): Int =
        if (raw == null) DEFAULT_LEVEL else raw.toInt().coerceIn(1, MAX_LEVEL)

    /**
     * Only emptiness counts: a list whose items all have empty runs is kept.
     */
    private fun AnswerPiece.isBlank(): Boolean =
        when (this) {
            is AnswerPiece.Heading -> block.runs.isEmpty()
            is AnswerPiece.Paragraph -> block.runs.isEmpty()
            is AnswerPiece.Bullets -> items.isEmpty()
            is AnswerPiece.Buttons -> buttons.isEmpty()
        }
}
