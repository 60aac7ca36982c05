package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkOutboundPauseReason
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoExternalAgent
import life.lifeos.core.contracts.RoomInfoPurpose

/** Derives an [AgentChat] for an external-agent room from its integrations. */
object AgentChats {
    private const val REVOKED = "revoked"
    private const val ACTIVE = "active"

    /**
     * Returns null when disabled, when the room is missing or when it is not an external-agent
     * room. Otherwise it always yields a chat, with name and kind falling back to the room title
     * and Hermes when no integration carries the room.
     */
    fun of(
        room: RoomInfo?,
        integrations: List<HermesIntegration>?,
        enabled: Boolean,
    ): AgentChat? {
        if (!enabled || room == null) return null
        if (room.purpose != RoomInfoPurpose.ExternalAgent) return null

        // The room's integration is the one whose links carry this room.
        val integration =
            integrations?.firstOrNull { integration -> integration.links.any { it.roomId == room.id } }
        val link = integration?.links?.firstOrNull { it.roomId == room.id }

        // Live agent data from the room wins; the link and integration fill in the rest.
        val live = room.externalAgent

        // Siblings drop this room's own link and every revoked link. pausedBy and schedulesPaused
        // are only set when the block is Paused, and schedulesPaused also needs the link's pause
        // reason to be PeerUnauthorized.
        return AgentChat(
            roomId = room.id,
            agentName = link?.name ?: room.title,
            kind = live?.kind ?: integration?.kind ?: HermesIntegrationKind.Hermes,
            integrationName = live?.integrationName ?: integration?.name,
            isDefault = live?.isDefault ?: link?.isDefault ?: false,
            link = link,
            integration = integration,
            siblings =
                (integration?.links ?: emptyList())
                    .filter { it.id != link?.id && it.state.raw != REVOKED },
            block = block(live, link, integration),
            pausedBy = if (block(live, link, integration) == AgentChatBlock.Paused) pausedBy(link, integration) else null,
            tokenRejected = block(live, link, integration) == AgentChatBlock.Paused && link?.outboundPauseReason == HermesLinkOutboundPauseReason.PeerUnauthorized,
            integrationId = live?.integrationId ?: integration?.id ?: link?.integrationId,
        )
    }

    private fun block(
        live: RoomInfoExternalAgent?,
        link: HermesLink?,
        integration: HermesIntegration?,
    ): AgentChatBlock? {
        // Order matters: missing live data or any revocation wins first, then InboundOnly, then
        // Paused. A room that is both inbound-only and paused reports InboundOnly.
        if (live == null || link?.state?.raw == REVOKED || integration?.state?.raw == REVOKED) {
            return AgentChatBlock.Disconnected
        }
        if (inboundOnly(live, link, integration)) return AgentChatBlock.InboundOnly
        // live is non-null here because the first check returned on null.
        if (integration?.outboundPaused == true || link?.outboundPaused == true || live.outboundPaused == true) return AgentChatBlock.Paused
        return null
    }

    /**
     * Whether outbound messages cannot reach the agent: the room or the
     * integration says so, or an active link has no peer URL and the
     * integration no base URL.
     */
    private fun inboundOnly(
        live: RoomInfoExternalAgent,
        link: HermesLink?,
        integration: HermesIntegration?,
    ): Boolean =
        live.inboundOnly == true ||
            integration?.behindNat == true ||
            (link?.state?.raw == ACTIVE && link.peerUrl.isNullOrEmpty() && integration?.baseUrl.isNullOrEmpty())

    /** Integration outranks Link. */
    private fun pausedBy(link: HermesLink?, integration: HermesIntegration?): AgentPause? =
        when {
            // When only the room's live data is paused, the block is still Paused but this returns
            // null.
            integration?.outboundPaused == true -> AgentPause.Integration
            link?.outboundPaused == true -> AgentPause.Link
            else -> null
        }
}
