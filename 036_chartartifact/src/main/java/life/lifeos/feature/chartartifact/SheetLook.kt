package life.lifeos.feature.chartartifact

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

/**
 * The sheet's look: the text measurer, the title and caption styles, and the background the
 * sheet is filled with.
 */
internal class SheetLook(
    val measurer: TextMeasurer,
    val titleStyle: TextStyle,
    val captionStyle: TextStyle,
    /** the colour the sheet is filled with before anything is drawn. */
    val background: Color,
)
