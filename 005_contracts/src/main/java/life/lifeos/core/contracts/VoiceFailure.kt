/*
 * Serializable failure record pairing a string code with retry data encoded through
 * FailureRetrySerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceFailure(
    @SerialName("code")
    val code: VoiceFailureCode,
    @SerialName("retry")
    @Serializable(with = FailureRetrySerializer::class)
    val retry: FailureRetry,
)
