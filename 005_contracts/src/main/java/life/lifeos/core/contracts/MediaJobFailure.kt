/*
 * Describes a media job failure as a serializable code string plus a retry value encoded by
 * FailureRetrySerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaJobFailure(
    @SerialName("code")
    val code: String,
    @SerialName("retry")
    @Serializable(with = FailureRetrySerializer::class)
    val retry: FailureRetry,
)
