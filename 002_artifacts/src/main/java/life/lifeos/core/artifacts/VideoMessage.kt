package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * Which gallery messages get the intrinsic-size player.
 */
object VideoMessage {

    /** Widest aspect (w/h) that keeps its native ratio. */
    const val MAX_ASPECT = 0.75

    /**
     * Whether the media is one playable video no wider than [MAX_ASPECT].
     */
    fun fits(media: List<RoomArtifact>, aspect: (RoomArtifact) -> Double): Boolean {
        // An empty list or more than one item never qualifies.
        val single = media.singleOrNull() ?: return false
        // Exactly 3:4 (0.75) passes, as does taller 9:16 (about 0.56); a square (1.0) is refused.
        return ArtifactDisplay.of(single) == ArtifactDisplay.Video(true) && aspect(single) <= MAX_ASPECT
    }
}
