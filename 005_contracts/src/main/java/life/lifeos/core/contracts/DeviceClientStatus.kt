/*
 * Unknown keeps a raw JSON element rather than a string, and DeviceClientStatusSerializer handles
 * serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = DeviceClientStatusSerializer::class)
sealed interface DeviceClientStatus {
    data class Unknown(val raw: JsonElement) : DeviceClientStatus
}
