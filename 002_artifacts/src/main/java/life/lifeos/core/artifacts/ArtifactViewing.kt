package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * The artifact currently open in the viewer sheet, together with the room and message it was
 * opened from.
 */
data class ArtifactViewing(
    val artifact: RoomArtifact,
    val roomId: String,
    val messageId: String? = null,
    /** The viewer-UI revision the shown tree belongs to. */
    val uiRevision: String? = null,
) {
    /**
     * Always the open artifact's id; it is not stored separately.
     */
    val id get() = artifact.id
}
