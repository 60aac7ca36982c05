/*
 * Serializable failure record pairing a code with retry details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExecutionFailure(
    @SerialName("code")
    val code: String,
    @SerialName("retry")
    @Serializable(with = FailureRetrySerializer::class)
    val retry: FailureRetry,
)
