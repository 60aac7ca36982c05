package life.lifeos.core.artifacts

/**
 * What one rendered turn is granted: custom and trusted node names, held attachments, and
 * whether location may be shared. Everything defaults to nothing granted.
 */
data class UiTreeGrants(
    val custom: Set<String> = emptySet(),
    val trusted: Set<String> = emptySet(),
    val attachments: UiHeldAttachments = UiHeldAttachments.None,
    val shareLocation: Boolean = false,
)
