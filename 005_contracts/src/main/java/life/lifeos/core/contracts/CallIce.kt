/*
 * Serializable ICE setup for a call: a required list of servers plus an optional expiry and an
 * optional relay-only flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CallIce(
    @SerialName("expiresAt") @EncodeDefault val expiresAt: String? = null,
    @SerialName("iceServers") val iceServers: List<CallIceServer>,
    @SerialName("relayOnly") val relayOnly: Boolean? = null,
)
