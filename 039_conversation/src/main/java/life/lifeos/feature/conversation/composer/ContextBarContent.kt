/*
 * Bundles three read-only strings (a title, a snippet and a cancel label) into one value.
 */
package life.lifeos.feature.conversation.composer

internal class ContextBarContent(
    val title: String,
    val snippet: String,
    val cancelLabel: String,
)
