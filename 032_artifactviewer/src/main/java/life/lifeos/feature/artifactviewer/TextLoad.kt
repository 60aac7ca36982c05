/*
 * Tracks the text body's load as exactly one of three states: loading, ready pages, or a failure
 * with its reason.
 */
package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.MarkdownBlock
import life.lifeos.core.artifacts.TextPages

/** The text body's own load state. */
internal sealed interface TextLoad {
    data object Loading : TextLoad
    /**
     * Blocks default to null when the caller supplies no parsed markdown alongside the pages.
     */
    class Ready(val pages: TextPages, val blocks: List<MarkdownBlock>? = null) : TextLoad
    class Failed(val reason: String) : TextLoad
}
