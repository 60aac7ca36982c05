package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.Backdrop

// What the tile needs to render.
class InlineTile(
    val artifact: RoomArtifact,
    val roomId: String,
    val posterSeconds: Double?,
    val backdrop: Backdrop? = null,
)
