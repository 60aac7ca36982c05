/*
 * Payload for a finished peer search: the account id plus the list of found peers, under the keys
 * accountId and peers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentPeerSearchDone(
    @SerialName("accountId")
    val accountId: String,
    @SerialName("peers")
    val peers: List<TelegramAgentFoundPeer>,
) : TelegramAgentPeerSearch
