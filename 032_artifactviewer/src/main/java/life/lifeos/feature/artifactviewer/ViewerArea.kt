package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.ArtifactAction

/**
 * Where the viewer is showing an artifact. It sets the test-id prefix and the actions of the row.
 */
enum class ViewerArea(
    /** The prefix of every test id in this area. */
    val prefix: String,
    /** The actions this area renders, in order. */
    val actions: List<ArtifactAction>,
) {
    /**
     * Copy appears only in the media area.
     */
    Document(
        prefix = "viewer",
        actions = listOf(ArtifactAction.Pin, ArtifactAction.Download, ArtifactAction.Share, ArtifactAction.Pencil),
    ),

    /**
     * Share leads here; in the document area it comes after Pin and Download.
     */
    Media(
        prefix = "media-viewer",
        actions = listOf(
            ArtifactAction.Share,
            ArtifactAction.Pin,
            ArtifactAction.Download,
            ArtifactAction.Copy,
            ArtifactAction.Pencil,
        ),
    ),
}
