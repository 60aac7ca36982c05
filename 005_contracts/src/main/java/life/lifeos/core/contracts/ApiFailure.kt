package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ApiFailure(
    @SerialName("code")
    val code: String,
    @SerialName("details")
    val details: Map<String, JsonElement>,
    @SerialName("retry")
    @Serializable(with = FailureRetrySerializer::class)
    val retry: FailureRetry,
    @SerialName("status")
    val status: Long,
)
