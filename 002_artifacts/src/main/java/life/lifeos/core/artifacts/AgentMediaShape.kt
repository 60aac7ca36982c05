package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactSource

/**
 * How a turn's pictures and video sit under the prose, derived from the turn's own media and
 * nothing else.
 *
 * - [None] — text-only turn; no media block at all.
 * - [Message] — the media fits a video message. See [VideoMessage].
 * - [Card] — a single artifact that is not a generated picture.
 * - [Set] — everything else, including a single generated picture.
 */
enum class AgentMediaShape {
    None,
    Message,
    Card,
    Set,

    ;

    companion object {
        fun of(
            media: List<RoomArtifact>,
            aspect: (RoomArtifact) -> Double,
        ): AgentMediaShape = when {
            // Empty media is checked first, so a text-only turn is never handed to
            // VideoMessage.fits.
            media.isEmpty() -> None
            // This runs before the single-artifact check, so one artifact that fits a video
            // message becomes Message, not Card.
            VideoMessage.fits(media, aspect) -> Message
            // A lone generated picture falls through to Set, so it keeps the gallery layout.
            media.size == 1 && !media.single().isGeneratedPicture -> Card
            else -> Set
        }

        private val RoomArtifact.isGeneratedPicture: Boolean
            get() = source == RoomArtifactSource.Generation && ArtifactDisplay.of(this) == ArtifactDisplay.Photo
    }
}
