/*
 * Draws rows stacked into one rounded card. Segments chooses each row's corner shape from its
 * position in the stack, and SurfaceRow fills the width with the surface in that shape.
 */
package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.surface

/** Corners of rows stacked into one card: the first row rounds its top, the last its bottom. */
internal object Segments {
    fun shape(index: Int, count: Int, radius: Dp): Shape {
        val top = if (index == 0) radius else 0.dp
        // With count 1, index 0 is both first and last, so a lone row is rounded on all corners;
        // with count 3 the rows are top-rounded, square and bottom-rounded.
        val bottom = if (index == count - 1) radius else 0.dp
        return RoundedCornerShape(topStart = top, topEnd = top, bottomStart = bottom, bottomEnd = bottom)
    }
}

/** One row drawn on the surface in [shape]. */
@Composable
internal fun SurfaceRow(shape: Shape, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth().surface(shape = shape)) { content() }
}
