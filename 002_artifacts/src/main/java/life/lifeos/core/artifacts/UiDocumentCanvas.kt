package life.lifeos.core.artifacts

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * The fixed sheet sizes documents are laid out on.
 */
object UiDocumentCanvas {
    /** The slide deck's canvas: a 16:9 sheet of 960×540 dp. */
    val slide: DpSize = DpSize(960.dp, 540.dp)
}
