package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/** A poster tile's artifact, its room, whether it plays, and whether it shows a glyph. */
class PosterTile(
    val artifact: RoomArtifact,
    val roomId: String,
    val playable: Boolean,
    val glyph: Boolean = true,
)
