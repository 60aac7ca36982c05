package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Media server access: optional ICE servers and relay-only flag, plus the
 * access token and server URL.
 */
@Serializable
data class MediaServerAccess(
    @SerialName("iceServers")
    val iceServers: List<CallIceServer>? = null,
    @SerialName("relayOnly")
    val relayOnly: Boolean? = null,
    @SerialName("token")
    val token: String,
    @SerialName("url")
    val url: String,
)
