package life.lifeos.core.artifacts

import androidx.compose.ui.text.AnnotatedString

/**
 * A GitHub-Flavoured block table, already split into typed cells.
 */
data class MarkdownTable(
    val head: List<AnnotatedString>,
    val rows: List<List<AnnotatedString>>,
    val alignments: List<MarkdownAlignment>,
)
