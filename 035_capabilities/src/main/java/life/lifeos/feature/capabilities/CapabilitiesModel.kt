package life.lifeos.feature.capabilities

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer
import life.lifeos.core.contracts.ConnectorAgentSection
import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.connectors.WhatsAppConnector
import life.lifeos.core.featurekit.screens.SectionShelf
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.SitesRoute
import life.lifeos.core.navigation.StudioRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.capabilities.rules.CapabilityChip
import life.lifeos.feature.capabilities.rules.CapabilityGroup
import life.lifeos.feature.capabilities.rules.chips
import life.lifeos.feature.capabilities.rules.grouped
import life.lifeos.feature.capabilities.rules.visible

class CapabilitiesModel(private val services: CapabilitiesServices) {

    sealed interface Phase {
        data object Loading : Phase
        data object Ready : Phase
        data class Failed(val error: ApiError) : Phase
    }

    data class State(
        val phase: Phase = Phase.Loading,
        val entries: List<ConnectorCatalogEntry> = emptyList(),
        val whatsAppSoon: Boolean = false,
        val chip: CapabilityChip = CapabilityChip.All,
        val query: String = "",
        /** A shown screen kept visible beside a refresh failure. */
        val refreshFailure: ApiError? = null,
        /** When the shown catalogue was saved; null for a live read. */
        val savedAt: Instant? = null,
        /** The governed agents' shelf. */
        val agents: List<ConnectorAgentSection> = emptyList(),
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    // Generation order, last-writer-wins.
    private var generation: Int = 0

    // The disk tier: the last served catalogue, restored while loading.
    private val shelf = SectionShelf(
        services.screens?.of("catalog", ListSerializer(ConnectorCatalogEntry.serializer())),
    )

    fun groups(): List<CapabilityGroup> {
        val s = state.value
        return s.entries.visible(s.chip, s.query, ::nameOf).grouped(::nameOf)
    }

    /** The chips offered for the shown catalogue. */
    val chips: List<CapabilityChip> get() = state.value.entries.chips()

    /** The screen load: disk tier first, then the live read. */
    suspend fun reload() {
        // Each reload takes a new generation; a reload that finishes after a newer one has started
        // drops its result, so only the latest reload's result is shown.
        generation++
        val g = generation
        // The saved copy is shown only on first load; once the screen is Ready, a refresh keeps
        // the shown entries until the live read returns.
        if (state.value.phase == Phase.Loading) restore()
        // The ticket is taken before the live read and handed to keep with that read's result.
        val ticket = shelf.ticket()
        try {
            val live = services.connectors.catalog()
            if (g != generation) return
            show(live.connectors, savedAt = null, agents = AgentShelf.shown(live.agents))
            shelf.keep(live.connectors, ticket)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (g != generation) return
            val api = services.failed("capabilities_catalog_failed", error)
            // A failure the service reports as a cancellation leaves the state unchanged.
            if (api.isCancellation) return
            mutableState.update {
                // A Ready screen stays visible and only records the refresh failure; without a
                // shown screen, the phase becomes Failed.
                if (it.phase == Phase.Ready) {
                    it.copy(refreshFailure = api)
                } else {
                    it.copy(phase = Phase.Failed(api))
                }
            }
        }
    }

    private suspend fun restore() {
        val cached = shelf.restore() ?: return
        // Checked again after the suspending read, because a live read may have been shown in the
        // meantime and must not be replaced by the older saved copy.
        if (state.value.phase != Phase.Loading) return
        // The disk tier carries no agents section — the next live read
        // brings it.
        show(cached.value, cached.savedAt, agents = emptyList())
    }

    private fun show(
        raw: List<ConnectorCatalogEntry>,
        savedAt: Instant?,
        agents: List<ConnectorAgentSection>,
    ) {
        val entries = WhatsAppConnector.withPlaceholder(raw)
        mutableState.update {
            // A chip the new catalogue no longer offers falls back to All, so the filter never
            // hides every entry.
            val chip = if (entries.chips().contains(it.chip)) it.chip else CapabilityChip.All
            it.copy(
                phase = Phase.Ready,
                entries = entries,
                whatsAppSoon = WhatsAppConnector.comingSoon(raw),
                chip = chip,
                refreshFailure = null,
                savedAt = savedAt,
                agents = agents,
            )
        }
    }

    fun choose(chip: CapabilityChip) {
        mutableState.update { it.copy(chip = chip) }
    }

    fun search(query: String) {
        // Input is capped at MAX_QUERY characters; a 200-character paste keeps the first 128.
        mutableState.update { it.copy(query = query.take(MAX_QUERY)) }
    }

    /** Open a service's page — a sheet on the wide layout, a push on
     *  the phone. */
    fun open(serviceId: String, wide: Boolean) {
        val navigator = services.navigator
        // Without a navigator, the tap is logged and nothing opens.
        if (navigator == null) {
            services.logger.warning(
                "capability_page_unavailable",
                mapOf("service" to serviceId, "reason" to "navigator_absent"),
            )
            return
        }
        navigator.show(
            ConnectorRoute(serviceId),
            if (wide) RoutePresentation.Sheet else RoutePresentation.Push,
        )
    }

    /** Open a creation surface: Sites as a sheet on the wide layout or a
     *  push on the phone, Media always as a primary destination. */
    fun openCreation(target: CreationTarget, wide: Boolean) {
        val navigator = services.navigator
        if (navigator == null) {
            services.logger.warning(
                "capability_creation_unavailable",
                mapOf("target" to target.name, "reason" to "navigator_absent"),
            )
            return
        }
        when (target) {
            CreationTarget.Sites -> navigator.show(
                SitesRoute,
                if (wide) RoutePresentation.Sheet else RoutePresentation.Push,
            )
            CreationTarget.Media -> navigator.show(
                StudioRoute,
                RoutePresentation.Primary,
            )
        }
    }

    /** The catalogue service id's localised page name. */
    fun nameOf(serviceId: String): String = ConnectorMarks.name(services.localizer, serviceId)

    /** The agent shelf shown beside the catalogue — only under the All
     *  chip, filtered by the query. */
    fun agentShelf(): List<ConnectorAgentSection> {
        val s = state.value
        // Agents appear only under the All chip.
        if (s.chip != CapabilityChip.All) return emptyList()
        // Surrounding spaces are ignored, and a blank query shows every agent.
        val query = s.query.trim()
        return s.agents.filter { query.isEmpty() || agentName(it.serviceId).contains(query, ignoreCase = true) }
    }

    /** A governed agent's card name. */
    fun agentName(serviceId: String): String = AgentShelf.name(services.localizer, serviceId)

    /** Open the agent's settings page; logs when it can't be opened. */
    fun openAgent(section: ConnectorAgentSection) {
        // When openAppPath returns false, the failure is logged and nothing else happens.
        if (!services.openAppPath(section.settingsPath)) {
            services.logger.warning(
                "capability_agent_settings_unavailable",
                mapOf("service" to section.serviceId),
            )
        }
    }

    private companion object {
        const val MAX_QUERY = 128
    }
}
