package life.lifeos.feature.settings.integrations

import java.net.URI
import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.hermes.HermesCeilings

/** One-line status strings for integrations and their agents. */
object IntegrationSummary {

    /** The registry's status line: where it is reached, then its pending stage or its agent count and reach. */
    fun integration(integration: HermesIntegration, localizer: Localizer): String {
        // A host that parses always wins. The behind-NAT text fills in only when there is no host,
        // and otherwise the location is left out.
        val reach = IntegrationStages.reach(integration)
        // Without a host to show, an inbound-only registry says it is behind NAT.
        val where = host(integration.baseUrl)
            ?: localizer.text(StringKeys.nativeAgentIntegrationsCatalogBehindNat)
                .takeIf { reach == IntegrationReach.InboundOnly }
        // Revoked and Ready both map to no stage text, so a revoked registry shows its live-link
        // count and reach.
        val step = stageKey(IntegrationStages.stage(integration))
        val state = if (step != null) {
            listOf(localizer.text(step))
        } else {
            listOf(
                localizer.text(
                    StringKeys.nativeAgentIntegrationsCatalogAgents,
                    mapOf("count" to IntegrationStages.live(integration).size),
                ),
                localizer.text(reachKey(reach)),
            )
        }
        // For example, host "hub:8443", no pending stage and three live links give the host, then
        // the agent-count text, then the reach text, joined by " · ".
        return (listOfNotNull(where) + state).joinToString(" · ")
    }

    /** The marks and rights on one agent card. */
    fun agent(
        integration: HermesIntegration,
        link: HermesLink,
        localizer: Localizer,
    ): String = listOfNotNull(
        if (link.isDefault == true) localizer.text(StringKeys.nativeAgentIntegrationsAgentDefault) else null,
        if (IntegrationStages.claimPending(integration, link)) {
            localizer.text(StringKeys.nativeAgentIntegrationsAgentClaimPending)
        } else {
            null
        },
        if (link.outboundPaused == true) localizer.text(StringKeys.nativeAgentIntegrationsAgentPaused) else null,
        ceiling(link.ceiling, localizer),
    ).joinToString(" · ")

    /** The titled read scopes of a [ceiling], each marked read-only unless it is also writable. */
    fun ceiling(ceiling: ExternalAgentCeiling?, localizer: Localizer): String {
        // Read scopes HermesCeilings has no title for are dropped, so a ceiling holding only such
        // scopes shows as closed.
        val granted = ceiling?.read.orEmpty()
            .mapNotNull { scope -> HermesCeilings.title(scope)?.let { scope to localizer.text(it) } }
        // No ceiling or no titled scope reads as closed.
        if (ceiling == null || granted.isEmpty()) {
            return localizer.text(StringKeys.nativeAgentIntegrationsRightsClosed)
        }
        // Only read scopes are listed; a scope that is writable but not readable never appears.
        return granted.joinToString(", ") { (scope, title) ->
            if (scope in ceiling.write) title else localizer.text(
                StringKeys.nativeAgentIntegrationsRightsReadOnly,
                mapOf("scope" to title),
            )
        }
    }

    /** Which state string to show, if any. `null` for Ready and Revoked. */
    private fun stageKey(stage: IntegrationStage): StringKey? = when (stage) {
        IntegrationStage.AwaitingConnect -> StringKeys.nativeAgentIntegrationsCatalogStageAwaitingConnect
        IntegrationStage.SelectionPending -> StringKeys.nativeAgentIntegrationsCatalogStageSelectionPending
        IntegrationStage.ClaimPending -> StringKeys.nativeAgentIntegrationsCatalogStageClaimPending
        IntegrationStage.Ready,
        IntegrationStage.Revoked,
        -> null
    }

    private fun reachKey(reach: IntegrationReach): StringKey = when (reach) {
        IntegrationReach.Both -> StringKeys.nativeAgentIntegrationsCatalogReachBoth
        IntegrationReach.InboundOnly -> StringKeys.nativeAgentIntegrationsCatalogReachInboundOnly
        IntegrationReach.Paused -> StringKeys.nativeAgentIntegrationsCatalogReachPaused
    }

    /** The host of [url], with its port when one is given; `null` when it is blank or unparsable. */
    private fun host(url: String?): String? {
        if (url.isNullOrBlank()) return null
        // A string that URI rejects yields null instead of throwing. A port of -1 means the URL
        // gave none.
        return runCatching { URI(url) }.getOrNull()
            ?.takeIf { it.host != null }
            ?.let { if (it.port == -1) it.host else "${it.host}:${it.port}" }
    }
}
