/*
 * Holds usage for one provider scope over a time window as a serializable record, with token
 * counts, cost, status and error code; only scopeId and status are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProviderScopeUsage(
    @SerialName("checkedAt")
    @EncodeDefault
    val checkedAt: String? = null,
    @SerialName("completionTokens")
    @EncodeDefault
    val completionTokens: Double? = null,
    @SerialName("costUsd")
    @EncodeDefault
    val costUsd: Double? = null,
    @SerialName("errorCode")
    @EncodeDefault
    val errorCode: String? = null,
    @SerialName("promptTokens")
    @EncodeDefault
    val promptTokens: Double? = null,
    @SerialName("reasoningTokens")
    @EncodeDefault
    val reasoningTokens: Double? = null,
    @SerialName("scopeId")
    val scopeId: String,
    @SerialName("status")
    @Serializable(with = ProviderScopeUsageStatusSerializer::class)
    val status: ProviderScopeUsageStatus,
    @SerialName("totalTokens")
    @EncodeDefault
    val totalTokens: Double? = null,
    @SerialName("usage")
    @EncodeDefault
    val usage: Double? = null,
    @SerialName("windowEndedAt")
    @EncodeDefault
    val windowEndedAt: String? = null,
    @SerialName("windowStartedAt")
    @EncodeDefault
    val windowStartedAt: String? = null,
)
