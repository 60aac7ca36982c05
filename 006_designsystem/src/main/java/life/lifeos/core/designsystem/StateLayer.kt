package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/**
 * Draws the state layer for an interactive element, driven by the interactions of [source], tinted
 * with [color] and shaped by [shape]. [tone] selects the layer's intensity. Drawn on a node so a
 * change of state does not recompose the call-site tree.
 *
 * @return this modifier with the state layer appended.
 */
fun Modifier.stateLayer(
  source: InteractionSource,
  color: Color,
  shape: Shape = RectangleShape,
  tone: StateLayerTone = StateLayerTone.Control,
): Modifier = this then StateLayerElement(source, color, shape, tone, over = false)

/**
 * Like [stateLayer], but the layer is painted over the content it is applied to, always with
 * [StateLayerTone.Control].
 *
 * @return this modifier with the state layer appended above its content.
 */
fun Modifier.stateOverlay(
  source: InteractionSource,
  color: Color,
  shape: Shape = RectangleShape,
): Modifier = this then StateLayerElement(source, color, shape, StateLayerTone.Control, over = true)
