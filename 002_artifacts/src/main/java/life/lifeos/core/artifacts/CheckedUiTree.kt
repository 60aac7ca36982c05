package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiTree

/**
 * A validated [UiTree] with its nodes looked up by id, plus the live program that goes with it,
 * if any.
 */
class CheckedUiTree(
    val tree: UiTree,
    private val nodes: Map<String, UiNode>,
    val live: UiLiveProgram? = null,
) {
    /**
     * Throws if the root id is not among the looked-up nodes.
     */
    val root: UiNode get() = node(tree.root)

    /**
     * getValue throws for an id missing from the map, so every referenced id must be present.
     */
    fun node(id: String): UiNode = nodes.getValue(id)

    /**
     * The ids of the tree's `Attachment` nodes, in tree order. Derived once, on first use.
     */
    val attachments: Set<String> by lazy {
        // A LinkedHashSet keeps tree order, and a repeated id is kept only once.
        tree.nodes.filter { it.type == "Attachment" }.mapTo(LinkedHashSet(), UiAttachmentNode::id)
    }

    /** Whether the tree declares that it requires `state`. */
    val stateful: Boolean get() = "state" in (tree.requires ?: emptyList())

    /**
     * Each child id goes through node, so an unknown id throws here. Only direct children are
     * checked for being hollow.
     */
    fun children(node: UiNode): List<UiNode> =
        (node.children ?: emptyList())
            .map(::node)
            .filterNot(::hollow)

    /**
     * A `Buttons` or `Accordion` without children holds nothing to draw, so [children] drops it.
     */
    private fun hollow(node: UiNode): Boolean =
        node.type in CheckedUiTree.HOLLOW && node.children.orEmpty().isEmpty()

    /** The node that lists [node] among its children, or null when none does. */
    fun parent(node: UiNode): UiNode? =
        tree.nodes.firstOrNull { node.id in (it.children ?: emptyList()) }

    /** Node types that are dropped when they have no children. */
    private companion object {
        val HOLLOW: Set<String> = setOf("Buttons", "Accordion")
    }
}
