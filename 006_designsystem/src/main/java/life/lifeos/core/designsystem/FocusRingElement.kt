package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement

/**
 * Modifier element behind [focusRing] and [focusRingInside]: attaches a [FocusRingNode] that draws
 * the focus ring in [color], traced in [shape], for interactions from [source].
 */
internal data class FocusRingElement(
    val source: InteractionSource,
    val shape: Shape,
    val color: Color,
    /** True for [focusRingInside]. */
    val inside: Boolean,
) : ModifierNodeElement<FocusRingNode>() {
    /**
     * A node is created only when none exists yet.
     */
    override fun create() = FocusRingNode(this)

    /**
     * Compose calls this when the element is not equal to the previous one. The live node is
     * reconfigured in place rather than replaced.
     */
    override fun update(node: FocusRingNode) {
        node.reconfigure(this)
    }
}
