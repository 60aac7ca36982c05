package life.lifeos.feature.conversation.agentdraft

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import life.lifeos.core.contracts.AgentDraftSnapshot
import life.lifeos.core.contracts.AgentDraftState
import life.lifeos.core.contracts.AgentDraftStateCreated
import life.lifeos.core.contracts.AgentDraftStateDeleted
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.conversation.model.apiError

/**
 * The agent-draft card: the client reads the server-held agent draft to render the card,
 * and the user's commitment is a create through the agent API.
 *
 * The create first goes through the AI consent gate; a denial leaves nothing sent.
 * A create error surfaces as a refusal and is never read as "an agent was made"; a
 * refusal that offers a retry keeps the proposal tappable.
 */
class AgentDraftModel(
    private val identity: AgentDraftIdentity,
    private val draft: AgentDraftSnapshot,
    private val services: AgentDraftServices,
) {
    private val mutablePhase = MutableStateFlow<AgentDraftPhase>(AgentDraftPhase.Checking)
    private val api = AgentDraftApi(services.api)
    private var presses = 0

    val phase: StateFlow<AgentDraftPhase> = mutablePhase.asStateFlow()
    /**
     * Taken from the identity, so every retry sends the same id.
     */
    val clientRequestId: String = identity.clientRequestId

    /** Watch the artifact's state until cancellation: a sync task on the messenger and agents
     *  topics re-reads the draft, runs once right away, and is unregistered on the way out. */
    suspend fun follow() {
        val task = SyncTask(
            "agent-draft:${identity.reference.artifactId}",
            services.sleeper,
            services.logger,
        ) { check() }
        val hub = services.hub
        val registration = hub.register(task, setOf(SyncTopic.Messenger, SyncTopic.Agents))
        try {
            // Triggers the first read at once instead of waiting for a topic event.
            task.invalidate()
            awaitCancellation()
        } finally {
            // The try body only ends through cancellation, so unregistering has to run
            // non-cancellable or it would be skipped.
            withContext(NonCancellable) { services.hub.unregister(registration) }
        }
    }

    /** One round-trip: the server-held state renders the card. A read that overlaps a
     *  create press is dropped. */
    suspend fun check() {
        if (phase.value == AgentDraftPhase.Creating) return
        // Snapshot of the press count, compared after the read to detect a press that happened
        // meanwhile.
        val pressesBefore = presses
        val read: Result<AgentDraftState> = try {
            Result.success(api.state(identity.reference))
        } catch (cancelled: CancellationException) {
            // Rethrown so that cancelling the read never surfaces as an unreadable card.
            throw cancelled
        } catch (e: Exception) {
            Result.failure(ApiError.wrap(e))
        }
        // A create press or an in-flight create during the read means the result may predate the
        // create, so it is dropped rather than allowed to overwrite the newer phase.
        if (presses != pressesBefore || phase.value == AgentDraftPhase.Creating) return
        read
            .onSuccess { settle(it) }
            .onFailure { unreadable(it.apiError) }
    }

    /** Reading the card again, in [services]'s creations scope. */
    fun recheck() {
        services.creations.launch { check() }
    }

    /** Creation launched from the button, in [services]'s creations scope. */
    fun request() {
        services.creations.launch { create() }
    }

    /** Commit the proposal through the agent-create path once AI consent is present.
     *  A create error is a refusal, never a silent loss; cancellation restores the
     *  previous phase. */
    suspend fun create() {
        val current = phase.value
        // Creating and the terminal phases fail this test, so a double tap never sends a second
        // create.
        if (current != AgentDraftPhase.Proposal &&
            !(current is AgentDraftPhase.Refused && current.offersRetry)
        ) return
        // Consent is checked before the press is counted and before Creating is set, so a denial
        // leaves the card unchanged and nothing is sent.
        if (!services.aiConsent.ensure()) return
        // Counted before the phase flips, so any check already reading will discard its result.
        presses += 1
        mutablePhase.value = AgentDraftPhase.Creating
        try {
            val agent = api.create(
                CreateAgentInput(
                    clientRequestId = clientRequestId,
                    draft = identity.reference,
                    name = draft.name,
                    prompt = draft.prompt,
                ),
            )
            mutablePhase.value = AgentDraftPhase.Created(
                name = agent.name,
                roomId = agent.roomId,
                agentId = agent.id,
            )
            services.agentCreated()
        } catch (cancellation: CancellationException) {
            // Puts back the Proposal or retryable Refused phase the press started from, so the
            // button works again.
            mutablePhase.value = current
            throw cancellation
        } catch (exception: Exception) {
            val failure = ApiError.wrap(exception)
            services.logger.warning(
                "agent_draft_create_failed",
                mapOf(
                    "reason" to failure.logReason,
                    "retry" to failure.mayOfferRetry.toString(),
                ),
            )
            mutablePhase.value = AgentDraftPhase.Refused(failure)
        }
    }

    fun openChat() {
        val created = phase.value as? AgentDraftPhase.Created ?: return
        services.openChat(created.roomId)
    }

    fun editAgent() {
        val created = phase.value as? AgentDraftPhase.Created ?: return
        services.openAgent(created.agentId)
    }

    /** Open the setup of the given connector service. */
    fun openConnector(serviceId: String) {
        services.openConnector(serviceId)
    }

    // ── Settle ──────────────────────────────────────────

    private fun settle(state: AgentDraftState) {
        val current = phase.value
        // A Proposed read keeps a refusal that is already shown. A Created read keeps the existing
        // Created when the room matches, so the name from the create response survives. Otherwise
        // it falls back to the trimmed draft name.
        mutablePhase.value = when (state) {
            AgentDraftState.Proposed ->
                if (current is AgentDraftPhase.Refused) current else AgentDraftPhase.Proposal
            AgentDraftState.Superseded -> AgentDraftPhase.Superseded
            is AgentDraftStateCreated ->
                (current as? AgentDraftPhase.Created)
                    ?.takeIf { it.roomId == state.roomId }
                    ?: AgentDraftPhase.Created(
                        name = draft.name.trim(),
                        roomId = state.roomId,
                        agentId = state.agentId,
                    )
            is AgentDraftStateDeleted -> AgentDraftPhase.Deleted
            // Metadata only: the unknown state's tag is logged and the card resolves to a
            // terminal state.
            is AgentDraftState.Unknown -> {
                // Only the tag is logged, never the raw payload.
                services.logger.warning(
                    "agent_draft_state_unknown",
                    mapOf(
                        "artifact" to identity.reference.artifactId,
                        "state" to tagOf(state.raw),
                    ),
                )
                AgentDraftPhase.Unrecognized
            }
        }
    }

    /** The raw payload's "state" tag, or "absent" when it has none. */
    private fun tagOf(raw: JsonElement): String =
        ((raw as? JsonObject)?.get("state") as? JsonPrimitive)?.contentOrNull ?: "absent"

    private fun unreadable(failure: ApiError) {
        services.logger.warning(
            "agent_draft_state_unreadable",
            mapOf(
                "artifact" to identity.reference.artifactId,
                "reason" to failure.logReason,
            ),
        )
        // A failed read leaves a refusal in place, so its retry stays offered.
        if (phase.value !is AgentDraftPhase.Refused) {
            mutablePhase.value = AgentDraftPhase.Unreadable(failure)
        }
    }
}
