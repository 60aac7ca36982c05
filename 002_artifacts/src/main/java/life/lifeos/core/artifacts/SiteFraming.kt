package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind

/**
 * Decides whether an artifact is framed as a website, and which aspect ratio
 * applies to it.
 */
object SiteFraming {
    /** The kinds whose artifacts may be framed as a website. */
    private val kinds = setOf(
        RoomArtifactKind.Site,
        RoomArtifactKind.Deck,
        RoomArtifactKind.Page,
    )

    /** The node's ratio, if and only if [artifact] is being framed. */
    fun aspect(node: UiTrustedNode, artifact: RoomArtifact): Float? = when (node) {
        is UiTrustedNode.DocumentView -> node.aspect.takeIf { framed(artifact) && artifact.document != null }
        is UiTrustedNode.HtmlFrame -> node.aspect.takeIf { framed(artifact) }
        else -> null
    }

    /** A framable kind, displayed as a site. */
    fun framed(artifact: RoomArtifact): Boolean {
        // Both checks must hold: a framable kind displayed otherwise, or another kind displayed as
        // a site, is never framed.
        if (artifact.kind !in kinds) return false
        return ArtifactDisplay.of(artifact) == ArtifactDisplay.Site
    }
}
