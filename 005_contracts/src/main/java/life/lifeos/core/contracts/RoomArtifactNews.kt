/*
 * A kotlinx.serialization news item; each property maps to the JSON key named in its SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault on image makes the encoder write an explicit null when no image is given.
 */
@Serializable
data class RoomArtifactNews(
    @SerialName("alt")
    val alt: String,
    @SerialName("image")
    @EncodeDefault
    val image: RoomArtifactNewsImage? = null,
    @SerialName("publishedAt")
    val publishedAt: String,
    @SerialName("sourceName")
    val sourceName: String,
    @SerialName("sourceUrl")
    val sourceUrl: String,
    @SerialName("title")
    val title: String,
)
