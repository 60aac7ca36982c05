package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Face-recognition state of a person, with an optional retry time. */
@Serializable
public data class PersonFaceRecognition(
    @SerialName("retryAt") @EncodeDefault val retryAt: String? = null,
    @SerialName("status") val status: PersonFaceRecognitionStatus,
)
