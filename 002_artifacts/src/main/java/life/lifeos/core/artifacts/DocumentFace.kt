package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable
import life.lifeos.core.contracts.ArtifactDocument
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactDocumentRoot
import life.lifeos.core.contracts.UiNode

// What a document draws as its face: a Deck's first slide, or any other
// tree as a whole page. Built only from a tree that passed the check.
@Immutable
sealed interface DocumentFace {
    val tree: CheckedUiTree
    val images: DocumentImages

    // One slide of a Deck.
    class Slide(
        override val tree: CheckedUiTree,
        override val images: DocumentImages,
        val slide: UiNode,
    ) : DocumentFace

    // The whole tree in its given order.
    class Page(
        override val tree: CheckedUiTree,
        override val images: DocumentImages,
    ) : DocumentFace

    companion object {
        private const val LIBRARY = "lifeos-doc-v1"

        // Whether the artifact carries a document of the known library
        // with a known root.
        fun drawsTree(artifact: RoomArtifact): Boolean {
            // An artifact without a document never draws a tree.
            val document = artifact.document ?: return false
            return document.library == LIBRARY &&
                document.root in RoomArtifactDocumentRoot.known
        }

        fun of(origin: ArtifactViewing, document: ArtifactDocument): DocumentFace? {
            // A tree that fails the check gives no face at all.
            val tree = (UiDocumentCheck.verdict(document.tree) as? UiTreeVerdict.Drawable)?.tree
                ?: return null
            // Image sources resolve under the viewing origin's room and artifact ids.
            val images = DocumentImages(origin.roomId, origin.id, document.images)
            // A Deck without slides gives null rather than falling back to a whole page.
            return if (tree.root.type == "Deck") {
                tree.slides.firstOrNull()?.let { Slide(tree, images, it) }
            } else {
                Page(tree, images)
            }
        }

        const val PAGE_BLOCKS = 3
    }
}
