package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.RoomArtifact

/**
 * Where a feed tile's thumbnail comes from, and the aspect ratio to frame it with.
 */
public enum class ArtifactThumbnail {
    /** The artifact's preview image. */
    Preview,

    /** The artifact's own bytes — photos only: the bytes already ARE the picture. */
    Content,

    /** A playable video's frame, when no preview image exists. */
    VideoFrame,

    /** No picture. */
    None;

    public companion object {
        /**
         * Where [artifact]'s tile picture comes from. An [ArtifactPreviewImage] outranks
         * everything; absent one, photos show their own bytes, playable videos a frame, and
         * every other display shows none.
         */
        public fun source(artifact: RoomArtifact): ArtifactThumbnail {
            // Only an image preview counts; a pending or other preview lets the tile fall back to
            // what its display allows.
            val hasPreview = artifact.preview is ArtifactPreviewImage
            return when (val display = ArtifactDisplay.of(artifact)) {
                ArtifactDisplay.Photo ->
                    if (hasPreview) Preview else Content
                is ArtifactDisplay.Video ->
                    when {
                        hasPreview -> Preview
                        // A video that cannot play, with no preview image, shows no picture at
                        // all.
                        display.playable -> VideoFrame
                        else -> None
                    }
                ArtifactDisplay.Document, ArtifactDisplay.Site ->
                    if (hasPreview) Preview else None
                is ArtifactDisplay.Audio, ArtifactDisplay.Structured -> None
            }
        }

        /**
         * Frame aspect (width / height) from the preview image's own facts — null when there is
         * no preview image or either side isn't positive.
         */
        public fun aspect(artifact: RoomArtifact): Double? {
            val image = artifact.preview as? ArtifactPreviewImage ?: return null
            // A zero or negative side would give a zero, infinite or NaN ratio, so it yields no
            // aspect.
            if (image.width <= 0 || image.height <= 0) return null
            // Converting first avoids integer division; 1920 by 1080 gives about 1.78 rather than
            // 1.
            return image.width.toDouble() / image.height
        }

        /** Whether [artifact]'s preview is still [ArtifactPreview.Pending]. */
        public fun isPending(artifact: RoomArtifact): Boolean =
            artifact.preview == ArtifactPreview.Pending
    }
}
