package life.lifeos.feature.settings.integrations

import life.lifeos.core.contracts.HermesAvailableAgent
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkState

/** Decides where an integration stands on the way from "a pairing exists" to "Life OS can use it". */
object IntegrationStages {

    /** Links that are still usable: every link that is not revoked. */
    fun live(integration: HermesIntegration): List<HermesLink> =
        integration.links.filter { it.state != HermesLinkState.Revoked }

    /** Whether this registry publishes its catalog for a caller to pick from at all.
     *
     * An integration that does not say otherwise is treated as pickable. */
    fun pickable(integration: HermesIntegration): Boolean =
        integration.agentCatalog ?: true

    /** Live links not yet claimed, once a pickable registry has connected. */
    fun unclaimed(integration: HermesIntegration): List<HermesLink> =
        if (!pickable(integration) || integration.connectedAt == null) emptyList()
        else live(integration).filter { it.claimedAt == null }

    /** Is *this* link mid-claim? */
    fun claimPending(integration: HermesIntegration, link: HermesLink): Boolean =
        unclaimed(integration).any { it.id == link.id }

    /**
     * Order matters: a revoked registry is Revoked whatever its links hold. A non-pickable
     * registry skips the empty-links branch, and since unclaimed is always empty for it, it ends
     * Ready.
     */
    fun stage(integration: HermesIntegration): IntegrationStage = when {
        integration.state == HermesLinkState.Revoked -> IntegrationStage.Revoked
        // A pickable registry with no live agent still waits on Hermes: to connect, or to pass over its picks.
        pickable(integration) && live(integration).isEmpty() ->
            when {
                // With no selectionPending flag, having connected is taken as picks still owed. An
                // explicit false on a connected registry falls through to Ready.
                integration.selectionPending ?: (integration.connectedAt != null) ->
                    IntegrationStage.SelectionPending
                integration.connectedAt == null -> IntegrationStage.AwaitingConnect
                else -> IntegrationStage.Ready
            }
        unclaimed(integration).isNotEmpty() -> IntegrationStage.ClaimPending
        else -> IntegrationStage.Ready
    }

    /** The direction this integration points, as the catalog spells it out in its status line. */
    fun reach(integration: HermesIntegration): IntegrationReach {
        // Addressed when the integration has a base URL or any live link carries a peer URL.
        val addressed = integration.baseUrl != null || live(integration).any { !it.peerUrl.isNullOrEmpty() }
        return when {
            // Behind NAT or unaddressed outranks paused, so such a registry reads InboundOnly even
            // when outbound is paused.
            integration.behindNat == true || !addressed -> IntegrationReach.InboundOnly
            integration.outboundPaused -> IntegrationReach.Paused
            else -> IntegrationReach.Both
        }
    }

    /** Whether we are waiting on Hermes to act for any of the integrations. */
    fun waitsForHermes(integrations: List<HermesIntegration>): Boolean = integrations.any {
        // SelectionPending is not counted as waiting here.
        val s = stage(it)
        s == IntegrationStage.AwaitingConnect || s == IntegrationStage.ClaimPending
    }

    /** The step a connect flow has to open on. */
    fun firstStep(integration: HermesIntegration?): ConnectStep = when {
        integration == null -> ConnectStep.Name
        // Every stage but AwaitingConnect, Revoked included, opens on Agents.
        stage(integration) == IntegrationStage.AwaitingConnect -> ConnectStep.Connect
        else -> ConnectStep.Agents
    }

    /** Whether an agent is marked as picked, and whether that mark is locked.
     *
     * An agent that already has a link, or the root agent on a first pick, is picked and locked;
     * any other agent follows the current selection. */
    fun pick(agent: HermesAvailableAgent, firstPick: Boolean, picked: Set<String>): PickMark =
        when {
            // Checked first so an agent that already has a link stays picked even when its slug is
            // not in picked.
            agent.linkId != null -> PickMark(true, locked = true)
            firstPick && agent.root -> PickMark(true, locked = true)
            else -> PickMark(picked.contains(agent.slug), locked = false)
        }
}
