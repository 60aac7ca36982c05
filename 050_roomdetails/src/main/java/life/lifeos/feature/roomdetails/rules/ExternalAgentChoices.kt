package life.lifeos.feature.roomdetails.rules

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkState
import life.lifeos.core.contracts.RoomExternalAgentList

/**
 * The addable-agent choice list as a PURE projection.
 * @param integrations the integration list (the source of every row);
 * @param list the room's external-agent list (null is treated as an empty list).
 * Same inputs → the same groups.
 */
internal object ExternalAgentChoices {

    /**
     * Group every live link by its box, with a [block] per row (null = addable).
     * A revoked link is not a choice (it is neither in nor addable). A group with
     * no rows (a box all of whose links are revoked) is dropped.
     */
    fun of(
        integrations: List<HermesIntegration>,
        list: RoomExternalAgentList?,
    ): List<ExternalAgentChoiceSection> {
        // A null list gives empty sets here, so no link is in the group and every otherwise
        // eligible link ends as NotAddable.
        val inGroup = list?.sections.orEmpty()
            .flatMap { section -> section.agents.map { it.linkId } }
            .toSet()
        val addable = list?.addableLinkIds.orEmpty().toSet()
        return integrations
            // A revoked box offers no choices.
            .filterNot { it.state == HermesLinkState.Revoked }
            .mapNotNull { integration ->
                val live = integration.links.filter { it.state != HermesLinkState.Revoked }
                // Box facts come from live links only, so a revoked link's ceiling never marks the
                // box as reaching owner data.
                val facts = BoxFacts(
                    inboundOnly = inboundOnly(integration, live),
                    ownerData = live.any { it.reachesOwnerData() },
                )
                val agents = live.map { link ->
                    ExternalAgentChoice(
                        linkId = link.id,
                        name = link.name,
                        block = block(
                            link, facts,
                            link.id in inGroup, link.id in addable,
                        ),
                    )
                }
                // A box with no live links yields no section, even though inboundOnly would be
                // true for it.
                agents.takeIf { it.isNotEmpty() }?.let {
                    ExternalAgentChoiceSection(
                        integrationId = integration.id,
                        kind = integration.kind,
                        name = integration.name,
                        agents = it,
                    )
                }
            }
    }

    /** What holds for a whole box, shared by each of its links. */
    private class BoxFacts(
        val inboundOnly: Boolean,
        val ownerData: Boolean,
    )

    /** Fixed precedence: membership first, then the link's own right, then the
     *  box's reach, then the server's addable set. */
    private fun block(
        link: HermesLink,
        box: BoxFacts,
        inGroup: Boolean,
        addable: Boolean,
    ): ExternalAgentBlock? = when {
        /**
         * Order decides which single reason a row shows. A link already in the room reports
         * InGroup even if it also lacks the groups right, and the server's addable set is checked
         * only after every local check passes.
         */
        inGroup -> ExternalAgentBlock.InGroup
        /**
         * `!= true` makes a missing ceiling or a null groups flag count as no right.
         */
        link.ceiling?.groups != true -> ExternalAgentBlock.NoGroupsRight
        box.inboundOnly -> ExternalAgentBlock.InboundOnly
        box.ownerData -> ExternalAgentBlock.OwnerData
        !addable -> ExternalAgentBlock.NotAddable
        else -> null
    }

    /**
     * Structurally reaches the owner's data: the ceiling carries any read or
     * write pattern OR an act-on-behalf grant.
     */
    private fun HermesLink.reachesOwnerData(): Boolean {
        // No ceiling means no reach.
        val c = ceiling ?: return false
        return c.read.isNotEmpty() || c.write.isNotEmpty() || c.actOnBehalf
    }

    /**
     * Notification-only: behind NAT, or no baseUrl and no peerUrl on any live link.
     * Derived from the read state, never stored.
     */
    private fun inboundOnly(
        integration: HermesIntegration,
        live: List<HermesLink>,
    ): Boolean = integration.behindNat == true ||
        (integration.baseUrl.isNullOrEmpty() && live.all { it.peerUrl.isNullOrEmpty() })
}
