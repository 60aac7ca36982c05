/*
 * Serializable record for one browser egress device, with each field bound to the exact key
 * written beside it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Port is a Double, so fractional numbers decode without being rejected.
 */
@Serializable
data class BrowserEgressDeviceView(
    @SerialName("host")
    val host: String,
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("port")
    val port: Double,
    @SerialName("revision")
    val revision: String,
    @SerialName("updatedAt")
    val updatedAt: String
)
