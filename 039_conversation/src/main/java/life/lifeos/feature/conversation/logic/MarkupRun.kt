/*
 * Represents message markup as a tree of runs, where the leaf variants carry plain strings.
 */
package life.lifeos.feature.conversation.logic

sealed interface MarkupRun {
    data class Text(val text: String) : MarkupRun
    data class Link(val label: String, val url: String) : MarkupRun
    /**
     * Bold and Italic nest child runs, so styles can combine.
     */
    data class Bold(val runs: List<MarkupRun>) : MarkupRun
    data class Italic(val runs: List<MarkupRun>) : MarkupRun
    data class Code(val text: String) : MarkupRun
    data class Handle(val handle: String) : MarkupRun
    data class Mention(val text: String) : MarkupRun
}
