package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.painter.Painter

/**
 * The card body: a heading line, the supporting text, an optional
 * inline link and an optional image.
 */
@Immutable
public data class HelperCardText(
    val title: String,
    val text: String,
    val link: HelperCardLink? = null,
    val image: Painter? = null,
)
