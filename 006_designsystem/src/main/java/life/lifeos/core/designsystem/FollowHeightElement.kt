/*
 * Creates a FollowHeightNode with the still flag, and on update copies a changed flag onto the
 * existing node.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.node.ModifierNodeElement

internal data class FollowHeightElement(val still: Boolean) : ModifierNodeElement<FollowHeightNode>() {
  override fun create() = FollowHeightNode(still)

  override fun update(node: FollowHeightNode) {
    node.still = still
  }
}
