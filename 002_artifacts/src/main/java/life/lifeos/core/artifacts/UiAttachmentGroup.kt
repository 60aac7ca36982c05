package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * A holder and the room artifacts grouped under it.
 */
data class UiAttachmentGroup(
    val holder: String,
    val artifacts: List<RoomArtifact>,
)
