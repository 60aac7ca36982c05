/*
 * Holds a kotlinx-serializable connection record: channel, token and url strings, an expiresAt
 * value kept as a plain String, and a required list of IceServer entries, with no defaults.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeConnection(
    @SerialName("channel")
    val channel: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("iceServers")
    val iceServers: List<IceServer>,
    @SerialName("token")
    val token: String,
    @SerialName("url")
    val url: String,
)
