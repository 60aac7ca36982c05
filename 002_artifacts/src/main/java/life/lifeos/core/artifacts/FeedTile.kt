/*
 * Pairs a room artifact and its room id with on-screen bounds.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.geometry.Rect
import life.lifeos.core.contracts.RoomArtifact

class FeedTile(
    val artifact: RoomArtifact,
    val roomId: String,
    val bounds: Rect,
)
