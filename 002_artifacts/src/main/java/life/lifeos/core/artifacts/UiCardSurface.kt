package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiRaisedComponent

/**
 * Whether a card is an elevated surface, read from tree structure only:
 * any descendant of a raised component type elevates it.
 */
object UiCardSurface {
    // Raw type names of the known raised components.
    private val raised = UiRaisedComponent.known.mapTo(hashSetOf()) { it.raw }

    /**
     * any stops at the first raised descendant found depth-first, and a card with no children is
     * never elevated.
     */
    fun elevated(tree: CheckedUiTree, card: UiNode): Boolean =
        tree.children(card).any { it.type in raised || elevated(tree, it) }
}
