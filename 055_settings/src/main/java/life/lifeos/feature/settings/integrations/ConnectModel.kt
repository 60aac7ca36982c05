package life.lifeos.feature.settings.integrations

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.CreateHermesIntegration
import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.HermesAvailableAgent
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationAgentChoice
import life.lifeos.core.contracts.SelectHermesIntegrationAgents
import life.lifeos.core.network.ApiError
import life.lifeos.feature.settings.hermes.HermesCeilings

/**
 * The connect flow's model, as an intent-and-state holder.
 *
 * Holds the in-progress [ConnectState] and the integrations it came from; the
 * screen renders it and every change is an intent.
 *
 * **Both writes retry by replay.** The connector key stamps a first create and
 * the selection key stamps the chosen set: both are kept on the model until the
 * write is accepted, so a retry after a failure sends the same key.
 */
class ConnectModel(
    private val api: IntegrationsPort,
    private val integrations: IntegrationsModel,
    start: HermesIntegration?,
    private val newKey: () -> String = { UUID.randomUUID().toString() },
) {
    private val mutable = MutableStateFlow(
        ConnectState(
            step = IntegrationStages.firstStep(start),
            // Opens on the record being connected, when there is one.
            integrationId = start?.id,
        ),
    )
    val state: StateFlow<ConnectState> = mutable.asStateFlow()

    /** The integrations list, as the store holds it. */
    val listed: StateFlow<IntegrationsState> = integrations.state

    /** The retryable creation, kept until the row is accepted. */
    private var creation: CreateHermesIntegration? = null

    /** The retryable selection key, kept until the selection is accepted. */
    private var selection: String? = null

    /** Single-flight: a write started while another runs is dropped. */
    private var running = false

    /**
     * The record being connected — read live from the store, so every question
     * asked here sees its latest state. Null until a record exists.
     */
    fun integration(): HermesIntegration? =
        integrations.integration(state.value.integrationId)

    /** Reloads the integrations the flow reads from. */
    suspend fun reload() {
        integrations.load()
    }

    /** The step the screen shows NOW: a redeemed connect is already the agent step. */
    fun shown(integration: HermesIntegration? = integration()): ConnectStep {
        val step = state.value.step
        // Only the Connect step is corrected from the record; every other step is returned as
        // stored.
        if (step != ConnectStep.Connect || integration == null) return step
        return if (IntegrationStages.stage(integration) == IntegrationStage.AwaitingConnect) {
            ConnectStep.Connect
        } else {
            // Redeemed: nothing left to copy.
            ConnectStep.Agents
        }
    }

    /** True wherever the copy belongs to the row — on it, or on being done with it. */
    fun waits(): Boolean =
        shown() == ConnectStep.Connect || shown() == ConnectStep.Done

    /**
     * True while there is no record or the record has no live agents yet. Read
     * when it is asked, because the record changes under the flow.
     */
    fun firstPick(integration: HermesIntegration? = integration()): Boolean =
        integration == null || IntegrationStages.live(integration).isEmpty()

    /** The rights to save, read through the same display the screen paints from. */
    fun chosen(integration: HermesIntegration? = integration()): List<HermesAvailableAgent> {
        val current = state.value
        // A null `available` means nothing loaded yet, and yields an empty list.
        return current.available?.agents.orEmpty().filter { agent ->
            // Never a row mounted twice: an agent already linked is skipped.
            agent.linkId == null &&
                IntegrationStages.pick(
                    agent,
                    this.firstPick(integration),
                    current.picked,
                ).checked
        }
    }

    /** The selected tab's agent while it is still chosen, else the first chosen one. */
    fun tab(): String? {
        val chosen = chosen()
        val tab = state.value.tab
        // Falls back to the first chosen agent when the stored tab is unset or no longer chosen;
        // null when nothing is chosen.
        return chosen.firstOrNull { it.slug == tab }?.slug ?: chosen.firstOrNull()?.slug
    }

    // ── Intents ───────────────────────────────────────────────────

    fun toggle(slug: String) {
        mutable.update {
            it.copy(
                picked = if (slug in it.picked) it.picked - slug else it.picked + slug,
            )
        }
    }

    fun selectTab(slug: String) {
        mutable.update { it.copy(tab = slug) }
    }

    fun ceiling(slug: String): ExternalAgentCeiling =
        state.value.ceilings[slug] ?: HermesCeilings.CLOSED

    fun setCeiling(slug: String, ceiling: ExternalAgentCeiling) {
        mutable.update { it.copy(ceilings = it.ceilings + (slug to ceiling)) }
    }

    fun toRights() {
        mutable.update { it.copy(step = ConnectStep.Rights) }
    }

    fun toAgents() {
        mutable.update { it.copy(step = ConnectStep.Agents) }
    }

    // ── Writes ────────────────────────────────────────────────────

    /** Creates the record under a key that survives a retry. */
    suspend fun create(name: String) = run {
        // A retry reuses the request verbatim; editing the name opens a new one.
        val request = creation
            ?.takeIf { it.name == name.trim() }
            ?: CreateHermesIntegration(newKey(), name.trim())
        // Stored before the call, so a failed create leaves the same request and key for the
        // retry.
        creation = request
        val code = api.create(request)
        integrations.accept(code.integration)
        // Cleared only after the store accepted the row; the next create then gets a fresh key.
        creation = null
        mutable.update {
            it.copy(
                step = IntegrationStages.firstStep(code.integration),
                integrationId = code.integration.id,
                code = code.connectCode,
            )
        }
    }

    /** Fetches a fresh connect code for the record. */
    suspend fun newCode() = run {
        // With no record, nothing is fetched, but busy still flickers and the failure is cleared.
        val integrationId = state.value.integrationId ?: return@run
        val code = api.code(integrationId)
        mutable.update { it.copy(code = code) }
    }

    /** Loads the agents the connector still has to grant. */
    suspend fun loadAgents() {
        val integrationId = state.value.integrationId ?: return
        // Unlike the writes, this load bypasses run(): it is not single-flight and never sets
        // busy.
        mutable.update { it.copy(loading = true) }
        try {
            val available = api.availableAgents(integrationId)
            mutable.update { it.copy(available = available, loading = false) }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller is not recorded as a load failure.
            throw e
        } catch (e: ApiError) {
            mutable.update { it.copy(loading = false, failure = e) }
        }
    }

    /** Refreshes the agents the connector still has to grant. */
    suspend fun refresh() = run {
        val integrationId = state.value.integrationId ?: return@run
        val available = api.refreshAgents(integrationId)
        mutable.update { it.copy(available = available) }
    }

    /** Grants exactly the picks rendered at their ceilings, then lands on Done. */
    suspend fun submit() = run {
        val integrationId = state.value.integrationId ?: return@run
        // Ceilings come through ceiling(), so an agent whose ceiling was never set is granted at
        // CLOSED.
        val picks = chosen().map { agent ->
            HermesIntegrationAgentChoice(
                ceiling = ceiling(agent.slug),
                slug = agent.slug,
            )
        }
        // An empty selection sends nothing and mints no key.
        if (picks.isEmpty()) return@run
        // The key is minted once and reused across failed submits. For example, a timeout followed
        // by a retry both send the same key.
        val key = selection ?: newKey().also { selection = it }
        val updated = api.selectAgents(
            integrationId,
            SelectHermesIntegrationAgents(agents = picks, clientRequestId = key),
        )
        integrations.accept(updated)
        // Released after acceptance, so a later, different selection is not deduplicated against
        // this one.
        selection = null
        mutable.update { it.copy(step = ConnectStep.Done) }
    }

    /** Runs a network write with the busy flag and the replayable failure. */
    private suspend fun run(action: suspend () -> Unit) {
        // Single-flight guard: a write that starts while another runs returns without touching
        // state. Since nothing suspends before `running` is set, this holds only when callers
        // share one thread.
        if (running) return
        running = true
        // The previous failure is cleared before the new attempt, so a shown error always belongs
        // to the latest write.
        mutable.update { it.copy(busy = true, failure = null) }
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiError) {
            mutable.update { it.copy(failure = e) }
        } finally {
            running = false
            mutable.update { it.copy(busy = false) }
        }
    }
}
