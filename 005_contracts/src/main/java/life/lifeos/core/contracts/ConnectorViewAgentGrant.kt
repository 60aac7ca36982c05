/*
 * Holds an optional mailbox id and a required list of scope sets, serialized under those same JSON
 * keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectorViewAgentGrant(
    @SerialName("mailboxId")
    val mailboxId: String? = null,
    @SerialName("scopeSets")
    val scopeSets: List<ConnectorScopeSet>,
)
