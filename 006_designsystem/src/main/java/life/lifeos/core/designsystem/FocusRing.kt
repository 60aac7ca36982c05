package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/**
 * Adds a focus ring in [color], traced in [shape], driven by the interactions of [source].
 */
fun Modifier.focusRing(
    source: InteractionSource,
    shape: Shape,
    color: Color,
): Modifier =
    then(FocusRingElement(source = source, shape = shape, color = color, inside = false))

/**
 * The inside variant of [focusRing]: the ring is laid out with a rectangle shape and marked as
 * inside the surface.
 */
fun Modifier.focusRingInside(
    source: InteractionSource,
    color: Color,
): Modifier =
    then(FocusRingElement(source = source, shape = RectangleShape, color = color, inside = true))
