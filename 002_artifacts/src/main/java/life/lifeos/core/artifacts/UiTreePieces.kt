package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode

/**
 * How a [CheckedUiTree] reads as a transcript: prose interleaved with suggestion cards. Null means
 * ordinary canvas content.
 */
object UiTreePieces {
    private const val CARD = "Card"
    const val STACK = "Stack"

    fun of(tree: CheckedUiTree): List<UiTreePiece>? {
        val root = tree.root
        if (root.type == CARD) return listOf(UiTreePiece.Card(root.id))
        // Horizontal stacks and other root types stay plain canvas.
        if (root.type != STACK || root.string("direction") == "horizontal") return null
        val children = tree.children(root)
        if (children.none { it.type == CARD }) return null

        val pieces = ArrayList<UiTreePiece>()
        val run = ArrayList<String>()
        for (child in children) {
            if (child.type == CARD) {
                if (run.isNotEmpty()) {
                    // Copied because run is cleared and reused.
                    pieces += UiTreePiece.Bubble(run.toList())
                    run.clear()
                }
                pieces += UiTreePiece.Card(child.id)
            } else {
                run += child.id
            }
        }
        // E.g. children [p, C, q, r] give Bubble[p], Card C, Bubble[q, r].
        if (run.isNotEmpty()) pieces += UiTreePiece.Bubble(run.toList())
        return pieces
    }

}
