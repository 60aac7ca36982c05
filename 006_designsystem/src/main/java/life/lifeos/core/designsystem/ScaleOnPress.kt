package life.lifeos.core.designsystem

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.node.DelegatableNode

/**
 * Press feedback that scales the content down while it is pressed and back up on release
 * or cancel.
 */
object ScaleOnPress : IndicationNodeFactory {
    /**
     * Pressed content is drawn at 94% of its size, e.g. 100dp wide becomes 94dp.
     */
    const val PRESSED_SCALE = 0.94f

    override fun create(interactionSource: InteractionSource): DelegatableNode =
        ScaleOnPressNode(interactionSource)

    /**
     * Identity equality and a fixed hash let Compose treat every use as the same indication and
     * keep the existing node.
     */
    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = ScaleOnPress::class.hashCode()
}
