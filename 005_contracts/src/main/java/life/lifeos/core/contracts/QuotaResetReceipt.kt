/*
 * Describes one quota reset for kotlinx serialization: tenant, period, measurement, expected
 * usage, reason and reset time.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Explicit serial names fix the wire keys, so renaming a property leaves the serialized form
 * unchanged.
 */
@Serializable
data class QuotaResetReceipt(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedUsed")
    val expectedUsed: Double,
    @SerialName("measurement")
    val measurement: String,
    @SerialName("period")
    val period: String,
    @SerialName("reason")
    val reason: String,
    @SerialName("resetAt")
    val resetAt: String,
    @SerialName("tenantId")
    val tenantId: String,
)
