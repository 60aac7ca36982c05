/*
 * Serializable record of a tenant's quota usage for one plan, measurement and period;
 * EncodeDefault makes the nullable fields always appear in encoded output, as null when unset.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless measurement, period, planId, tenantId and used are present.
 */
@Serializable
data class QuotaUsagePreview(
    @SerialName("available")
    @EncodeDefault
    val available: Double? = null,
    @SerialName("limit")
    @EncodeDefault
    val limit: Long? = null,
    @SerialName("measurement")
    val measurement: String,
    @SerialName("period")
    val period: String,
    @SerialName("planId")
    val planId: String,
    @SerialName("resetAt")
    @EncodeDefault
    val resetAt: String? = null,
    @SerialName("tenantId")
    val tenantId: String,
    @SerialName("used")
    val used: Double,
    @SerialName("usedPercent")
    @EncodeDefault
    val usedPercent: Double? = null,
)
