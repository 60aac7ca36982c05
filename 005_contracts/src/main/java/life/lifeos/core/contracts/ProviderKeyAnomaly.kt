/*
 * A serializable record of a tenant's key anomaly, with counts held as Doubles, timestamps as
 * strings, and the state converted by its own serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProviderKeyAnomaly(
    @SerialName("blockedCount") val blockedCount: Double,
    @SerialName("expiresAt") @EncodeDefault val expiresAt: String? = null,
    @SerialName("firstSeenAt") val firstSeenAt: String,
    @SerialName("keyCount") val keyCount: Double,
    @SerialName("scopeCount") val scopeCount: Double,
    @SerialName("state")
    @Serializable(with = ProviderKeyAnomalyStateSerializer::class)
    val state: ProviderKeyAnomalyState,
    @SerialName("tenantId") val tenantId: String,
    @SerialName("tenantName") @EncodeDefault val tenantName: String? = null
)
