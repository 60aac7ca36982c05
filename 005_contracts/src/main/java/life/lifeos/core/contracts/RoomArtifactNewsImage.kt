/*
 * Image attached to RoomArtifactNews: a URL with its width and height.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs all three keys.
 */
@Serializable
data class RoomArtifactNewsImage(
    @SerialName("height")
    val height: Long,
    @SerialName("url")
    val url: String,
    @SerialName("width")
    val width: Long,
)
