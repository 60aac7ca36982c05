package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The ring's node: collects the source's focus on `onAttach`, reconfigures in place
 *  (re-collecting only if the source changed) when the caller recomposes with a new config. */
internal class FocusRingNode(
    private var config: FocusRingElement,
) : Modifier.Node(), DrawModifierNode {

    /** True while any [FocusInteraction.Focus] on [FocusRingElement.source] is held. */
    var focused: Boolean = false
        private set

    private var collecting: Job? = null

    override fun onAttach() {
        collect()
    }

    fun reconfigure(next: FocusRingElement) {
        // An unchanged source keeps the running collection and its held focus state.
        val sourceChanged = next.source != config.source
        config = next
        if (sourceChanged) collect()
        // Color, shape or inset may have changed even when the source did not.
        invalidateDraw()
    }

    private fun collect() {
        collecting?.cancel()
        // Cleared before re-collecting so focus from the old source does not keep the ring
        // showing.
        focused = false
        collecting = coroutineScope.launch {
            // Counts every Focus still held, so the ring stays on until each one has its matching
            // Unfocus; an Unfocus with no held Focus changes nothing.
            val held = mutableListOf<FocusInteraction.Focus>()
            config.source.interactions.collect { interaction ->
                when (interaction) {
                    is FocusInteraction.Focus -> held += interaction
                    is FocusInteraction.Unfocus -> held.remove(interaction.focus)
                    else -> Unit
                }
                focused = held.isNotEmpty()
                invalidateDraw()
            }
        }
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        if (!focused) return
        val strokePx = DetailMetrics.outline.toPx()
        // The outset ring grows by one and a half strokes; the inset variant shrinks by half
        // the stroke so the ring sits inside the bounds.
        val grow = if (config.inside) -strokePx / 2 else strokePx * 1.5f
        // For a 100×40 node with a 2 px stroke, the outset ring is 106×46 drawn from (-3, -3); the
        // inset ring is 98×38 from (1, 1).
        val ringSize = Size(size.width + 2 * grow, size.height + 2 * grow)
        val offset = -grow
        translate(offset, offset) {
            drawOutline(
                outline = config.shape.createOutline(ringSize, layoutDirection, this@draw),
                color = config.color,
                style = Stroke(strokePx),
            )
        }
    }

    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
    }
}
