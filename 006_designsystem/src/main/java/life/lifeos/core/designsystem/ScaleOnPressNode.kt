/*
 * Shrinks drawn content while pressed and restores it on release or cancel. onAttach collects the
 * source's interactions, each press, release or cancel calls animateTo to drive the shared
 * Animatable, and draw reads that value each frame to scale around the center.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.launch

/** Animates the drawn content's scale around its center from the press interactions it observes. */
internal class ScaleOnPressNode(
    private val interactionSource: InteractionSource,
) : Modifier.Node(), DrawModifierNode {
    /**
     * Starts at 1f, unscaled; its only targets are PRESSED_SCALE and 1f.
     */
    private val scale = Animatable(1f)

    override fun onAttach() {
        coroutineScope.launch {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> animateTo(ScaleOnPress.PRESSED_SCALE)
                    is PressInteraction.Release, is PressInteraction.Cancel -> animateTo(1f)
                }
            }
        }
    }

    /**
     * A separate coroutine keeps collection running; a newer animateTo cancels the running one, so
     * a quick release interrupts the shrink.
     */
    private fun animateTo(target: Float) {
        coroutineScope.launch {
            scale.animateTo(target, Motion.ease()) { invalidateDraw() }
        }
    }

    /**
     * Scaling around center keeps content centered, e.g. 0.94 on a 100px-wide row trims 3px per
     * side.
     */
    override fun ContentDrawScope.draw() {
        withTransform({ scale(scale.value, scale.value, center) }) { this@draw.drawContent() }
    }
}
