package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiTree

/**
 * The render-refusal check: bounded depth, an acyclic tree whose children all resolve, plus a
 * container policy supplied by the host.
 */
object UiTreeShape {
    /**
     * Walk the tree breadth-first and refuse it for render with an exact [FallbackReason] when any
     * node sits deeper than [maxDepth], is reached twice (cycle or shared child), has a child
     * missing from [nodes], or fails [fits] given its resolved children. The tree is also refused
     * when some node in [nodes] is never reached.
     */
    fun refusal(
        tree: UiTree,
        nodes: Map<String, UiNode>,
        maxDepth: Int,
        fits: (UiNode, List<UiNode>) -> Boolean,
    ): FallbackReason? {
        val seen = HashSet<String>()
        val pending = ArrayDeque<Pair<String, Int>>().apply { addLast(tree.root to 1) }
        while (pending.isNotEmpty()) {
            val (id, depth) = pending.removeFirst()
            // The root counts as depth 1, so with maxDepth 3 a great-grandchild (depth 4) is
            // refused.
            if (depth > maxDepth) return FallbackReason.TreeTooLarge
            // A child listed twice by one parent also fails here.
            if (!seen.add(id)) return FallbackReason.TreeInvalid
            // Children are checked before being queued, so only tree.root can be absent here, and
            // getValue throws for it.
            val node = nodes.getValue(id)
            val children = node.children ?: emptyList()
            // This check runs before fits so that map(nodes::getValue) below cannot throw.
            if (children.any { it !in nodes }) return FallbackReason.TreeInvalid
            if (!fits(node, children.map(nodes::getValue))) return FallbackReason.TreeInvalid
            children.forEach { pending.addLast(it to depth + 1) }
        }
        // Every id in seen is a distinct key of nodes, so equal sizes mean every node was reached.
        return if (seen.size == nodes.size) null else FallbackReason.TreeInvalid
    }
}
