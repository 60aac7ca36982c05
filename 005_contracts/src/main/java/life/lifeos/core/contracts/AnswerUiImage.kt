/*
 * Serializable record for one answer image, pairing an id and source string with an open-ended
 * status.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnswerUiImage(
    @SerialName("id") val id: String,
    @SerialName("src") val src: String,
    @SerialName("status") val status: AnswerUiImageStatus,
)
