package life.lifeos.feature.conversation.agentdraft

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.coroutines.launch

import life.lifeos.core.artifacts.ArtifactTemplateRun
import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.UiActionCustom

import kotlinx.serialization.json.JsonPrimitive

/**
 * The AgentDraft template runner: runs the actions fired by the agent draft card.
 *
 * - **CreateAgent** reads the draft model, checks it if it is still checking, then creates the
 *   agent; any outcome other than Created is reported as refused.
 * - **OpenRoom** opens the room named by the action's `roomId` param, through the host.
 *
 * Its busy node lives in the runner, not in composition.
 */
internal class AgentDraftTemplateRun(
    private val services: AgentDraftServices,
    private val model: suspend () -> AgentDraftModel?,
    private val refused: (life.lifeos.core.network.ApiError?) -> Unit,
) : ArtifactTemplateRun {
    /**
     * Node of the create in flight, or null when idle. Only one create runs at a time.
     */
    override var busy: String? by mutableStateOf(null)
        private set

    override fun run(node: String, action: UiActionCustom, state: Map<String, UiValue>) {
        // OpenRoom skips the busy guard, so a room can still be opened while a create runs.
        if (action.name == OPEN_ROOM) {
            open(action)
            return
        }
        if (busy != null) return
        // Set before launching, so a second CreateAgent fired right away is already dropped.
        busy = node
        services.creations.launch {
            try {
                create()
            } finally {
                busy = null
            }
        }
    }

    suspend fun create() {
        val card = model() ?: run {
            refusedAs("draft_unreadable", null)
            return
        }
        // Only a Checking draft is checked here. Other phases go straight to create.
        if (card.phase.value == AgentDraftPhase.Checking) card.check()
        card.create()
        // The phase after create decides the outcome. Refused passes its own error on. Any other
        // non-Created phase is logged by its class name and reported with no error.
        when (val phase = card.phase.value) {
            is AgentDraftPhase.Created -> Unit
            is AgentDraftPhase.Refused -> refused(phase.error)
            else -> refusedAs(phase::class.simpleName ?: "unknown", null)
        }
    }

    private fun open(action: UiActionCustom) {
        val roomId = (action.params?.get("roomId") as? JsonPrimitive)?.takeIf { it.isString }?.content
        // Without a room id there is nothing to open; only log it.
        if (roomId.isNullOrBlank()) {
            services.logger.warning("agent_draft_template_refused", mapOf("reason" to "room_missing"))
            return
        }
        services.openChat(roomId)
    }

    private fun refusedAs(reason: String, error: life.lifeos.core.network.ApiError?) {
        services.logger.warning("agent_draft_template_refused", mapOf("reason" to reason))
        refused(error)
    }

    companion object {
        /** The action names this runner handles. */
        val names: Set<String> = setOf("CreateAgent", OPEN_ROOM)
        private const val OPEN_ROOM = "OpenRoom"
    }
}
