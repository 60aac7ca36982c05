/*
 * Serializable request that nests a DeviceAccessEnrollment alongside two strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DeviceAccessEnrollment must itself be serializable, or the serializer generated for this class
 * will not compile.
 */
@Serializable
data class DeviceAccessRedeemRequest(
    @SerialName("enrollment")
    val enrollment: DeviceAccessEnrollment,
    @SerialName("enrollmentTicket")
    val enrollmentTicket: String,
    @SerialName("registrationId")
    val registrationId: String,
)
