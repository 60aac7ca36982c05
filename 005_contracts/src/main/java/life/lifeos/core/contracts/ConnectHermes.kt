/*
 * Holds a kotlinx-serializable payload with a required code plus optional agents, peer token, peer
 * URL and protocol.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only "code" must be present; missing optional keys fall back to null.
 */
@Serializable
data class ConnectHermes(
    @SerialName("agents")
    val agents: List<HermesSelfDescribedAgent>? = null,
    @SerialName("code")
    val code: String,
    @SerialName("peerToken")
    val peerToken: String? = null,
    @SerialName("peerUrl")
    val peerUrl: String? = null,
    @SerialName("protocol")
    val protocol: Long? = null,
)
