/*
 * Serializable data for a device enrollment registration.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes purpose into the output even when the format otherwise omits properties
 * left at their default value.
 */
@Serializable
data class DeviceAccessRegistration(
    val enrollmentTicket: String,
    val expiresAt: Double,
    @EncodeDefault
    val purpose: String = "device-enrollment",
    val registrationId: String,
)
