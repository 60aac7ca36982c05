package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Call-card request referring to a media artifact by its id and media type.
 */
@Serializable
data class VoiceModeCallCard(
    @SerialName("artifactId")
    val artifactId: String,
    @SerialName("mediaType")
    val mediaType: String,
)
