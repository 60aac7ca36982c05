/*
 * Serializable request with an optional reason, encoded by its own serializer; leaving the reason
 * out gives null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class EndVoiceSessionRequest(
    @SerialName("reason")
    @Serializable(with = EndVoiceSessionRequestReasonSerializer::class)
    val reason: EndVoiceSessionRequestReason? = null,
)
