package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.CheckedUiTree
import life.lifeos.core.artifacts.FallbackReason

/** How one answer draws, as [AnswerUi.face] decides it. */
sealed interface AnswerFace {
    /** The plain text; [fallback] says why a view that was there could not draw. */
    data class Text(val fallback: FallbackReason?) : AnswerFace

    /** The resolved `answer-ui` layout. */
    data class Layout(val pieces: List<AnswerPiece>) : AnswerFace

    /** The checked structured tree. */
    data class Tree(val tree: CheckedUiTree) : AnswerFace
}
