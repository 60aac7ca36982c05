/*
 * Sealed result of parseInlineLinks, so plainText's exhaustive when covers both cases.
 */
package life.lifeos.core.designsystem

sealed interface InlinePart {
    data class Text(val text: String) : InlinePart

    data class Link(val label: String, val url: String) : InlinePart
}
