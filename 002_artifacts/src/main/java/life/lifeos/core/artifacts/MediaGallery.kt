package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMaterial

/**
 * The swipeable media set with a fixed start slot.
 */
data class MediaGallery(
    val items: List<MediaGalleryItem>,
    val startIndex: Int,
) {
    /** Resolves the pager page an id should land on, if it is still there. */
    fun position(id: String): Int? = items.indexOfFirst { it.id == id }.takeIf { it >= 0 }

    companion object {
        /** A gallery holding just [artifact]. */
        fun single(artifact: RoomArtifact, messageId: String?): MediaGallery =
            MediaGallery(items = listOf(MediaGalleryItem(artifact, messageId)), startIndex = 0)

        /**
         * The room's media items, grouped by message in reversed message order,
         * starting at [opened]. If the opened item is not among them, it is
         * appended at the end of the set.
         */
        fun chronological(
            materials: List<RoomMaterial>,
            opened: RoomArtifact,
            messageId: String?,
        ): MediaGallery {
            // Each distinct message id, null included, is recorded once at its first appearance.
            // Items with no message therefore form one group.
            val order = mutableListOf<String?>()
            val byMessage = LinkedHashMap<String?, MutableList<MediaGalleryItem>>()
            for (material in materials) {
                val artifact = material.asArtifact()
                if (!ArtifactDisplay.of(artifact).isMedia) continue
                if (!byMessage.containsKey(material.messageId)) {
                    order.add(material.messageId)
                }
                byMessage.getOrPut(material.messageId) { mutableListOf() }
                    .add(MediaGalleryItem(artifact, material.messageId))
            }

            // Groups are reversed while items inside a group keep their order. For example,
            // messages A, B, A give items B1, A1, A2.
            val chronological = order.reversed().flatMap { byMessage[it].orEmpty() }.toMutableList()
            // Matching is by artifact id. If the id repeats, the first match wins.
            val startIndex = chronological.indexOfFirst { it.id == opened.id }
            return if (startIndex >= 0) {
                MediaGallery(chronological, startIndex)
            } else {
                // Reached when the opened artifact is not media or is absent from materials. With
                // no media at all, the result is a one-item gallery at index 0.
                val tail = MediaGalleryItem(opened, messageId)
                chronological += tail
                MediaGallery(chronological, chronological.lastIndex)
            }
        }
    }
}
