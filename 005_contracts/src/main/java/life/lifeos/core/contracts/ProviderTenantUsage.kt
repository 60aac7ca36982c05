/*
 * Holds one tenant's provider usage as a serializable record, with per-scope entries kept in a
 * list next to the tenant-level totals.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ProviderTenantUsage(
  @SerialName("completionTokens") @EncodeDefault val completionTokens: Double? = null,
  @SerialName("costUsd") @EncodeDefault val costUsd: Double? = null,
  @SerialName("problemScopeId") @EncodeDefault val problemScopeId: String? = null,
  @SerialName("promptTokens") @EncodeDefault val promptTokens: Double? = null,
  @SerialName("reasoningTokens") @EncodeDefault val reasoningTokens: Double? = null,
  @SerialName("scopes") val scopes: List<ProviderScopeUsage>,
  @SerialName("status") val status: ProviderScopeUsageStatus,
  @SerialName("tenantId") val tenantId: String,
  @SerialName("totalTokens") @EncodeDefault val totalTokens: Double? = null,
  @SerialName("usage") @EncodeDefault val usage: Double? = null,
  @SerialName("windowEndedAt") @EncodeDefault val windowEndedAt: String? = null,
  @SerialName("windowStartedAt") @EncodeDefault val windowStartedAt: String? = null,
)
