package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/** One tile: which artifact, in which room, shown how. */
class VideoTileSpec(val artifact: RoomArtifact, val roomId: String, val mode: VideoTileMode) {
    /** Every mode but the poster is live. */
    val live: Boolean
        get() = mode != VideoTileMode.Poster
}
