/*
 * Wraps the browser egress devices in one serializable object whose list sits under the "devices"
 * key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BrowserEgressView(
    @SerialName("devices")
    val devices: List<BrowserEgressDeviceView>
)
