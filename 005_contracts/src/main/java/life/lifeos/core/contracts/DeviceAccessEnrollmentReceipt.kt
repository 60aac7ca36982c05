/*
 * Serializable value carrying a device id, device token and expiry.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * expiresAt is a Double, so both integer and fractional JSON numbers decode into it.
 */
@Serializable
data class DeviceAccessEnrollmentReceipt(
    @SerialName("deviceId")
    val deviceId: String,
    @SerialName("deviceToken")
    val deviceToken: String,
    @SerialName("expiresAt")
    val expiresAt: Double,
)
