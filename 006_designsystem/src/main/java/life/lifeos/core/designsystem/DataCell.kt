/*
 * Holds one cell's plain text, its tone (Plain by default) and an optional formatted version of
 * that text.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.AnnotatedString

/**
 * Marked immutable so Compose can skip recomposing when an equal cell is passed again.
 */
@Immutable
data class DataCell(
    val text: String,
    val tone: CellTone = CellTone.Plain,
    /** Форматированный вариант [text]; null — только plain-текст. */
    val rich: AnnotatedString? = null,
)
