/*
 * Holds one connector catalog entry as a serializable record whose wire keys are set by
 * SerialName. Decoding fails unless category, client, offered, scopeSets, serviceId and state are
 * present, while every other field falls back to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes agents, scopeSet and tools appear in output even when null, while the other
 * null-defaulted fields follow the format's encodeDefaults setting. agents goes through
 * TolerantListSerializer rather than the stock list serializer.
 */
@Serializable
data class ConnectorCatalogEntry(
    @SerialName("account")
    val account: String? = null,
    @SerialName("agentGrant")
    val agentGrant: ConnectorViewAgentGrant? = null,
    @SerialName("agents")
    @EncodeDefault
    @Serializable(with = TolerantListSerializer::class)
    val agents: List<ConnectorAgentAccess>? = null,
    @SerialName("assistant")
    val assistant: ConnectorCatalogEntryAssistant? = null,
    @SerialName("category")
    val category: ConnectorCategory,
    @SerialName("client")
    val client: ConnectorViewClient,
    @SerialName("mailboxId")
    val mailboxId: String? = null,
    @SerialName("offered")
    val offered: Boolean,
    @SerialName("onboarding")
    val onboarding: ConnectorOnboarding? = null,
    @SerialName("reason")
    val reason: String? = null,
    @SerialName("recommended")
    val recommended: Boolean? = null,
    @SerialName("scopeSet")
    @EncodeDefault
    val scopeSet: ConnectorScopeSet? = null,
    @SerialName("scopeSets")
    val scopeSets: List<ConnectorScopeSet>,
    @SerialName("serviceId")
    val serviceId: String,
    @SerialName("state")
    val state: ConnectorState,
    @SerialName("taskSource")
    val taskSource: ConnectorViewTaskSource? = null,
    @SerialName("tools")
    @EncodeDefault
    val tools: Long? = null,
)
