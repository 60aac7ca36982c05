/*
 * Describes one Hermes integration as a kotlinx-serializable data class: fields without defaults
 * must be present when decoding, and the optional flags and timestamps fall back to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class HermesIntegration(
    val addressTaken: Boolean? = null,
    val agentCatalog: Boolean? = null,
    @EncodeDefault
    val baseUrl: String? = null,
    val behindNat: Boolean? = null,
    val connectedAt: String? = null,
    val createdAt: String,
    val id: String,
    val inboundPaused: Boolean,
    @Serializable(with = HermesIntegrationKindSerializer::class)
    val kind: HermesIntegrationKind,
    val links: List<HermesLink>,
    val name: String,
    val outboundPaused: Boolean,
    @EncodeDefault
    val peerName: String? = null,
    val pinnedOrder: Double? = null,
    @EncodeDefault
    val revokedAt: String? = null,
    val sameInstallationAs: RoomContextAgent? = null,
    val selectionPending: Boolean? = null,
    @Serializable(with = HermesLinkStateSerializer::class)
    val state: HermesLinkState
)
