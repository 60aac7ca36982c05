package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign

/** One column of the data table. */
@Immutable
data class DataColumn(
    val title: String,
    val align: TextAlign = TextAlign.Start,
    /** Figure-like column: its cells are measured and drawn with the figured style. */
    val figures: Boolean = false,
    /** Styled header; null means plain [title]. */
    val rich: AnnotatedString? = null,
)
