/*
 * Describes a served Hermes link record as a serializable data class, with its timestamps held as
 * strings and its pause reason and state read and written by dedicated serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Decoding fails when availableToAgents, createdAt, id, name, roomId, slug or state is absent.
 * Under the default encodeDefaults setting, fields left at their defaults are not written, but
 * EncodeDefault forces lastUsedAt, peerName, peerUrl and revokedAt out, as explicit nulls when
 * unset.
 */
@Serializable
data class ServedHermesLink(
    val agentPath: String? = null,
    val agentSlug: String? = null,
    val availableToAgents: Boolean,
    val ceiling: ExternalAgentCeiling? = null,
    val ceilingRevision: Double? = null,
    val claimedAt: String? = null,
    val createdAt: String,
    val id: String,
    val inboundPaused: Boolean? = null,
    val integrationId: String? = null,
    val isDefault: Boolean? = null,
    @EncodeDefault val lastUsedAt: String? = null,
    val name: String,
    @Serializable(with = HermesLinkOutboundPauseReasonSerializer::class)
    val outboundPauseReason: HermesLinkOutboundPauseReason? = null,
    val outboundPaused: Boolean? = null,
    @EncodeDefault val peerName: String? = null,
    @EncodeDefault val peerUrl: String? = null,
    @EncodeDefault val revokedAt: String? = null,
    val roomId: String,
    val slug: String,
    @Serializable(with = HermesLinkStateSerializer::class)
    val state: HermesLinkState
)
