package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * One item of the swipeable gallery set: the artifact plus the message
 * it came from, if any.
 */
data class MediaGalleryItem(
    val artifact: RoomArtifact,
    val messageId: String?,
) {
    /**
     * Gallery lookups compare artifact ids only, so two items with one artifact are
     * indistinguishable.
     */
    val id: String get() = artifact.id
}
