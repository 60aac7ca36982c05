package life.lifeos.core.artifacts

/**
 * One entry of a visible action set; [captioned] tells whether the entry is shown with its caption.
 */
data class ArtifactActionItem(
    val action: ArtifactAction,
    val captioned: Boolean = false,
)
