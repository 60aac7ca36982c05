package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.RoomArtifact

/** Which pixels paint a thumbnail's frame while a card has nothing device-made to show. */
internal enum class FrameCover {
    /** The device-made cover, or the neutral surface while there is none. */
    Device,

    /** The generator's own still. */
    ServerPreview;

    companion object {
        fun of(state: SiteCoverState, artifact: RoomArtifact): FrameCover {
            // A server still is used only when there is no device cover and its rendering failed
            // or stayed neutral.
            val unrenderable = state.cover == null && (state.failed || state.neutral)
            return if (unrenderable && artifact.preview is ArtifactPreviewImage) ServerPreview else Device
        }
    }
}
