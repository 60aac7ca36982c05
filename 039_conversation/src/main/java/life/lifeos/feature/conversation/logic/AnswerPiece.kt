package life.lifeos.feature.conversation.logic

/**
 * One resolved block of an `answer-ui` run. Only ever in a [AnswerFace.Layout]:
 *  - [Heading]/[Paragraph] carry inline text and nothing else;
 *  - [Bullets] is one un-nested list;
 *  - [Buttons] carries only the two catalogued [AnswerMove]s.
 */
sealed interface AnswerPiece {
    /** A heading, [MarkupBlock.Heading]'s exact shape: one level, inline runs. */
    data class Heading(val block: MarkupBlock.Heading) : AnswerPiece

    /** A paragraph of inline runs. */
    data class Paragraph(val block: MarkupBlock.Paragraph) : AnswerPiece

    /** One un-nested bullet list; ordered lists carry "1."-style markers already numbered. */
    data class Bullets(val items: List<MarkupBlock.Item>) : AnswerPiece

    /** The catalogued buttons, in the order the run offered them. */
    data class Buttons(val buttons: List<AnswerButton>) : AnswerPiece
}
