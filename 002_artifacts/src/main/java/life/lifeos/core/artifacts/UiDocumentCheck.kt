package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiLibrary
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiTree

/**
 * The geometry and slot rules of a `lifeos-doc-v1` tree — which inner types a container
 * branch holds, and the fan-out a shared or hostile file cannot buy.
 *
 * An interactive or data-bound node is refused here and never reaches the canvas.
 */
object UiDocumentCheck {
    const val MAX_NODES = 2_000

    const val MAX_DEPTH = 8

    /** Bounds the number of images in a tree, independently of their pixel bytes. */
    const val MAX_IMAGES = 30

    /** Most parts a container branch may hold. */
    const val MAX_PARTS = 40

    /** Most blocks a single slide may hold. */
    const val MAX_SLIDE_BLOCKS = 12

    /**
     * The part a container branch holds, and the part that fills it.
     */
    val parts = mapOf("Deck" to "Slide", "Page" to "Section")

    val blocks = setOf(
        "Stack",
        "Columns",
        "Panel",
        "Card",
        "Heading",
        "Text",
        "Bullets",
        "Table",
        "Facts",
        "Stat",
        "Tag",
        "Callout",
        "Separator",
        "Image",
        "Gallery",
        "Icon",
        "Chart",
        "DateTime",
        "Quote",
    )

    val components = parts.keys + parts.values + blocks

    fun verdict(tree: UiTree): UiTreeVerdict {
        // A tree from any other library is refused as an unknown node, before any of its content
        // is read.
        if (tree.library != UiLibrary.LifeosDocV1) return UiTreeVerdict.Refused(FallbackReason.UnknownNode)

        if (tree.nodes.size > MAX_NODES) return UiTreeVerdict.Refused(FallbackReason.TreeTooLarge)
        // This counts Image nodes only. Pixel bytes are bounded elsewhere.
        if (tree.nodes.count { it.type == "Image" } > MAX_IMAGES) {
            return UiTreeVerdict.Refused(FallbackReason.TreeTooLarge)
        }

        // `requires` names capabilities, and none is supported by this surface, so a tree
        // that requires any draws nothing rather than a document with pieces missing.
        if (!tree.requires.isNullOrEmpty()) return UiTreeVerdict.Refused(FallbackReason.UnknownCapability)

        // associateBy keeps the last node for a repeated id. A smaller map therefore means a
        // duplicate id, which is refused.
        val nodes = tree.nodes.associateBy { it.id }
        if (nodes.size != tree.nodes.size) return UiTreeVerdict.Refused(FallbackReason.TreeInvalid)

        val root = nodes[tree.root]
        if (root == null || root.type !in parts) return UiTreeVerdict.Refused(FallbackReason.TreeInvalid)

        // Per-node checks run before the shape walk, so an unknown type is reported as such rather
        // than as a misplaced child.
        tree.nodes.forEach { node -> nodeRefusal(node)?.let { return UiTreeVerdict.Refused(it) } }
        UiTreeShape.refusal(tree, nodes, MAX_DEPTH, ::fits)?.let { return UiTreeVerdict.Refused(it) }

        return UiTreeVerdict.Drawable(CheckedUiTree(tree, nodes))
    }

    private fun nodeRefusal(node: UiNode): FallbackReason? = when {
        node.type !in components -> FallbackReason.UnknownNode
        node.action != null || node.bind != null -> FallbackReason.TreeInvalid
        node.type == "Image" && !UiImageNode.drawable(node) -> FallbackReason.TreeInvalid
        node.type == "Chart" && UiChartNode.figure(node) == null -> FallbackReason.TreeInvalid
        // A quotation needs its text and holds no children.
        node.type == "Quote" && (node.string("title".let { "text" }) == null || node.children != null) ->
            FallbackReason.TreeInvalid
        // A part without a title is unnavigable.
        node.type in parts && node.string("title") == null -> FallbackReason.TreeInvalid
        else -> null
    }

    /**
     * A document is flow: any block may hold any block, to the depth this surface draws. A
     * deck is the opposite — its children are the part and nothing else.
     */
    internal fun fits(node: UiNode, children: List<UiNode>): Boolean {
        val types = children.map { it.type }

        fun allOf(allowed: Set<String>, occupancy: IntRange) =
            children.size in occupancy && types.all { it in allowed }

        return when (node.type) {
            in parts -> allOf(setOf(parts[node.type]!!), 1..MAX_PARTS)
            "Slide" -> allOf(blocks, 0..MAX_SLIDE_BLOCKS)
            "Gallery" -> allOf(setOf("Image"), 1..10)
            "Columns" -> allOf(blocks, 1..6)
            else -> types.all { it in blocks }
        }
    }
}
