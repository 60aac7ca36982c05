package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation

/**
 * The file artifacts presently held in a room, by id, that an authored
 * screen may lock to; [media] holds those among them displayed as media.
 */
data class UiHeldAttachments(
    val files: Set<String> = emptySet(),
    val media: Set<String> = emptySet(),
) {
    companion object {
        val None = UiHeldAttachments()

        /** The attachable artifacts among [artifacts], with the media ones apart. */
        fun of(artifacts: List<RoomArtifact>): UiHeldAttachments {
            // LinkedHashSet keeps artifact order and collapses a repeated id into one. Media is
            // drawn from the eligible list, so it is always a subset of files.
            val eligible = artifacts.filter(::attachable)
            val files = eligible.mapTo(LinkedHashSet()) { it.id }
            val media = eligible.filter { ArtifactDisplay.of(it).isMedia }
                .mapTo(LinkedHashSet()) { it.id }
            return UiHeldAttachments(files = files, media = media)
        }

        /**
         * An artifact an authored screen may lock to: a file artifact that is
         * not supporting, carries no news, and is not displayed as structured
         * or as a site.
         */
        fun attachable(artifact: RoomArtifact): Boolean =
            artifact.kind == RoomArtifactKind.File &&
                artifact.presentation != RoomArtifactPresentation.Supporting &&
                artifact.news == null &&
                ArtifactDisplay.of(artifact).let {
                    // Structured and site displays are excluded even when every other condition
                    // holds.
                    it != ArtifactDisplay.Structured && it != ArtifactDisplay.Site
                }
    }
}
