package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.appear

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

/**
 * Renders the computed [UiTreePieces] split.
 *
 * Each piece is fed to [frame] together with whether it is first / last in
 * the turn. The frame draws whatever surrounds a piece, so this view never
 * draws a surface of its own.
 */
@Composable
fun UiTreePiecesView(
    tree: CheckedUiTree,
    host: UiTreeHost,
    look: UiTreeLook = UiTreeLook(),
    frame: @Composable (piece: UiTreePiece, isFirst: Boolean, isLast: Boolean, content: @Composable () -> Unit) -> Unit,
) {
    val live = look.live
    // The saved slot state is keyed on the base tree while live, not the streamed tree, so
    // streamed updates keep it; a new base or revision starts fresh state.
    val slotState =
        rememberSaveable(
            live?.base ?: tree.tree,
            look.revision,
            saver = UiTreeState.saver(tree),
        ) { UiTreeState.of(tree) }
    val scope = UiScope(live?.tree ?: tree, host, slotState, live, look.applied)

    val split = UiTreePieces.of(scope.tree)
    // An unsplit tree renders as one bubble holding only the root, which draws the whole tree.
    val pieces = split ?: listOf(UiTreePiece.Bubble(listOf(scope.tree.root.id)))

    // When the tree was split, the root stack's own spacing and alignment
    // carry over to every piece.
    val rootStack = scope.tree.root.takeIf { split != null && it.type == "Stack" }
    // Both stay null when unsplit, so pieces fall back to default gap and alignment.
    val stackGap = rootStack?.string("gap")
    val stackAlign = rootStack?.string("align")

    pieces.forEachIndexed { index, piece ->
        val isFirst = index == 0
        val isLast = index == pieces.lastIndex
        val body =
            @Composable {
                frame(piece, isFirst, isLast) {
                    Column(Modifier.testTag("ui-tree"), verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(gap(stackGap)),
                            horizontalAlignment = columnAlignment(stackAlign),
                        ) {
                            piece.ids().forEach { id ->
                                val node = scope.tree.node(id)
                                UiNodeView(scope, node, stretch(piece, node, stackAlign))
                            }
                        }
                        // The live status line appears once, under the last piece only.
                        if (isLast && live != null) {
                            UiLiveStatusLine(live, scope)
                        }
                    }
                }
            }
        if (look.appears) {
            Box(Modifier.appear(true), contentAlignment = Alignment.TopStart) { body() }
        } else {
            body()
        }
    }

    // Follow and confirm run once per view, outside the per-piece loop, so they are not repeated
    // per piece.
    if (live != null) {
        UiLiveFollow(live, slotState)
        UiLiveConfirm(live, scope)
    }
}

/** The node ids a piece groups: the whole ordered run of a bubble, its card alone. */
private fun UiTreePiece.ids(): List<String> =
    when (this) {
        is UiTreePiece.Bubble -> ids
        is UiTreePiece.Card -> listOf(id)
    }

/** Cards fill the width; other nodes stretch unless the stack aligns them elsewhere. */
private fun stretch(piece: UiTreePiece, node: UiNode, align: String?): Modifier =
    when {
        piece is UiTreePiece.Card -> Modifier.fillMaxWidth()
        // No align counts as stretch.
        align == null || align == "stretch" -> stretched(node)
        else -> Modifier
    }
