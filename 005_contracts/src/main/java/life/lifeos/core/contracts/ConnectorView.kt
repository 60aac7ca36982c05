/*
 * Holds one connector's serializable record (its service, client, state, offered flag and scope
 * sets, plus optional account, grant, mailbox, reason, task source and tools), with custom
 * serializers for client, state and scope sets.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class ConnectorView(
    val account: String? = null,
    val agentGrant: ConnectorViewAgentGrant? = null,
    @Serializable(with = ConnectorViewClientSerializer::class)
    val client: ConnectorViewClient,
    val mailboxId: String? = null,
    val offered: Boolean,
    val reason: String? = null,
    @EncodeDefault
    @Serializable(with = ConnectorScopeSetSerializer::class)
    val scopeSet: ConnectorScopeSet? = null,
    val scopeSets: List<@Serializable(with = ConnectorScopeSetSerializer::class) ConnectorScopeSet>,
    val serviceId: String,
    @Serializable(with = ConnectorStateSerializer::class)
    val state: ConnectorState,
    val taskSource: ConnectorViewTaskSource? = null,
    @EncodeDefault
    val tools: Long? = null,
)
