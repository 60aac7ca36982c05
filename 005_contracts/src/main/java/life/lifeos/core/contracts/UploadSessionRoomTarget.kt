/*
 * Room upload target; @EncodeDefault always writes kind "room", the tag the target serializer
 * matches.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class UploadSessionRoomTarget(
    @EncodeDefault val kind: String = "room",
    val roomId: String,
) : UploadSessionTarget
