/*
 * Holds one link record for kotlinx.serialization, with each property written under a serial name
 * equal to its own name; it has no behaviour beyond data-class equality and copying.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HermesLink(
    @SerialName("agentPath") val agentPath: String? = null,
    @SerialName("agentSlug") val agentSlug: String? = null,
    @SerialName("availableToAgents") val availableToAgents: Boolean,
    @SerialName("ceiling") val ceiling: ExternalAgentCeiling? = null,
    @SerialName("ceilingRevision") val ceilingRevision: Double? = null,
    @SerialName("claimedAt") val claimedAt: String? = null,
    @SerialName("createdAt") val createdAt: String,
    @SerialName("id") val id: String,
    @SerialName("inboundPaused") val inboundPaused: Boolean? = null,
    @SerialName("integrationId") val integrationId: String? = null,
    @SerialName("isDefault") val isDefault: Boolean? = null,
    @SerialName("lastUsedAt") @EncodeDefault val lastUsedAt: String? = null,
    @SerialName("name") val name: String,
    @SerialName("outboundPauseReason") val outboundPauseReason: HermesLinkOutboundPauseReason? = null,
    @SerialName("outboundPaused") val outboundPaused: Boolean? = null,
    @SerialName("peerName") @EncodeDefault val peerName: String? = null,
    @SerialName("peerUrl") @EncodeDefault val peerUrl: String? = null,
    @SerialName("revokedAt") @EncodeDefault val revokedAt: String? = null,
    @SerialName("roomId") val roomId: String,
    @SerialName("slug") val slug: String,
    @SerialName("state") val state: HermesLinkState,
)
