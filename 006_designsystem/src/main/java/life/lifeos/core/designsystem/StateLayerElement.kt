package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement

/**
 * Modifier element behind [stateLayer] and [stateOverlay]. [update] reconfigures the existing
 * [StateLayerNode] in place instead of creating a new one.
 */
internal data class StateLayerElement(
  val source: InteractionSource,
  val color: Color,
  val shape: Shape,
  val tone: StateLayerTone,
  val over: Boolean,
) : ModifierNodeElement<StateLayerNode>() {
  override fun create(): StateLayerNode = StateLayerNode(this)

  /**
   * Compose calls this only when the new element differs from the old one. The existing node is
   * kept, so its interaction state survives.
   */
  override fun update(node: StateLayerNode) {
    node.reconfigure(this)
  }
}
