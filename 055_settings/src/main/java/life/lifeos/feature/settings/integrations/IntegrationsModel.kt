package life.lifeos.feature.settings.integrations

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationBootstrapToken
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.PutHermesLinkCeiling
import life.lifeos.core.network.ApiError
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * The Hermes Link coordinator. One call stands behind every command the screen can issue:
 * listing integrations, pausing an integration or a single agent per direction, the revisioned
 * agent ceiling write, bootstrap-token minting, the default external agent, and revocation of
 * one agent and of the whole integration.
 *
 * A command does not throw an [ApiError]: the error lands in [IntegrationsState.failure] and the
 * command returns `false`, so the call site can navigate only on success.
 */
class IntegrationsModel(
    val api: IntegrationsPort,
    private val reporter: SettingsReporter,
) {
    private val mutable = MutableStateFlow(IntegrationsState())
    val state: StateFlow<IntegrationsState> = mutable.asStateFlow()

    /** At most one command per model; a second in flight is ignored, not interleaved. */
    private var running = false

    /** The integration with [id] from the loaded list, or `null` while loading / unknown. */
    fun integration(id: String?): HermesIntegration? =
        state.value.integrations?.firstOrNull { it.id == id }

    fun clearFailure() = mutable.update { it.copy(failure = null) }

    /** Fetch the whole list. Failure is captured as [IntegrationsState.loadFailure]. */
    suspend fun load() {
        try {
            val integrations = api.list()
            // load does not check or set running, so it can overlap a step.
            mutable.update { it.copy(integrations = integrations, loadFailure = null) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: ApiError) {
            reporter.failed("agent_integrations_load_failed", failure)
            mutable.update { it.copy(loadFailure = failure) }
        }
    }

    /** Reflect a server-returned integration without refetching the list. */
    fun accept(integration: HermesIntegration) = mutable.update { s ->
        val current = s.integrations.orEmpty()
        // When the list is still null this starts from empty, so the result becomes a one-item
        // list that integration() then reports as loaded.
        val next = if (current.any { it.id == integration.id }) {
            current.map { if (it.id == integration.id) integration else it }
        } else {
            current + integration
        }
        s.copy(integrations = next)
    }

    /** Swap one agent in whichever loaded integration carries it. */
    fun acceptLink(link: HermesLink) = mutable.update { s ->
        s.copy(integrations = s.integrations?.map { integration ->
            if (integration.links.any { it.id == link.id }) {
                // Only the integration carrying link.id is copied; a null list or an unmatched id
                // leaves state unchanged.
                integration.copy(links = integration.links.map {
                    if (it.id == link.id) link else it
                })
            } else {
                integration
            }
        })
    }

    /** Pause / resume a direction of an integration. False means a command was rejected or busy. */
    suspend fun pauseIntegration(
        id: String,
        outbound: Boolean,
    ): Boolean = step { accept(api.pauseIntegration(id, outbound)) }

    /** Pause / resume a direction of one agent. */
    suspend fun pauseAgent(linkId: String, outbound: Boolean): Boolean =
        step { acceptLink(api.pauseLink(linkId, outbound)) }

    /**
     * Write one agent's ceiling at [revision]. On a ceiling conflict the list is reloaded so the
     * current revision is shown, then the rejection is rethrown.
     */
    suspend fun ceiling(
        linkId: String,
        ceiling: ExternalAgentCeiling,
        revision: Long,
    ): Boolean = step {
        try {
            acceptLink(api.ceiling(linkId, PutHermesLinkCeiling(ceiling, revision)))
        } catch (failure: ApiError) {
            // Calls load directly rather than through step, because step still holds running here
            // and would skip it. The rethrow lets step record the conflict and return false over
            // the refreshed list.
            if (failure.code == CEILING_CONFLICT) load()
            throw failure
        }
    }

    /** Make one agent the integration's default. */
    suspend fun makeDefault(id: String, linkId: String): Boolean =
        step { accept(api.setDefault(id, linkId)) }

    /** Revoke one agent link and refetch from the server. */
    suspend fun revokeAgent(linkId: String): Boolean = step {
        acceptLink(api.revokeLink(linkId))
        // load catches its own ApiError into loadFailure, so a failed refetch still lets the
        // revoke return true.
        load()
    }

    /** Revoke the whole integration. */
    suspend fun revoke(id: String): Boolean =
        step { accept(api.revoke(id)) }

    /** Mint a bootstrap token for onboarding. Null = rejected or busy. */
    suspend fun bootstrapToken(id: String): HermesIntegrationBootstrapToken? {
        var issued: HermesIntegrationBootstrapToken? = null
        // issued stays null when step skips as busy or catches a rejection.
        step { issued = api.bootstrapToken(id) }
        return issued
    }

    /** Run one guarded command. A second in flight is skipped rather than interleaved. */
    private suspend fun step(action: suspend () -> Unit): Boolean {
        // The flag is read and set with no suspension in between, so a command started while
        // another is suspended sees it set and returns false without calling the api.
        if (running) return false
        running = true
        // Clears the previous command's failure so it is not shown against this one.
        mutable.update { it.copy(busy = true, failure = null) }
        try {
            action()
            return true
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: ApiError) {
            reporter.failed("agent_integration_command_failed", failure)
            mutable.update { it.copy(failure = failure) }
            return false
        } finally {
            running = false
            mutable.update { it.copy(busy = false) }
        }
    }

    private companion object {
        /** Error code of a ceiling write rejected as conflicting. */
        const val CEILING_CONFLICT = "hermes_link_ceiling_conflict"
    }
}
