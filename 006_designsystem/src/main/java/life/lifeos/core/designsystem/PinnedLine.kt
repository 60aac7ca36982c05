package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** One pinned line: a label, its text, and an optional counter. */
@Immutable
data class PinnedLine(
    val label: String,
    val text: String,
    val counter: String? = null,
)
