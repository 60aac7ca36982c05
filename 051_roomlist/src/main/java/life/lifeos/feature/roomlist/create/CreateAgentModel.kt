package life.lifeos.feature.roomlist.create

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.RoomDraftRules
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.AgentsApi
import life.lifeos.feature.roomlist.rules.IntentId

/** The create-agent sheet model. Holds the draft and submits it over the
 *  room-list context; navigation goes through `context.navigator`. */
class CreateAgentModel(
    private val context: RoomListContext,
    val scope: CoroutineScope,
    val destination: AgentDestination = AgentDestination.Chat,
) {
    private val _draft = MutableStateFlow(AgentDraft())

    /** The sheet draft. */
    val draft: StateFlow<AgentDraft> = _draft.asStateFlow()

    private val api = AgentsApi(context.api)
    private val ids = IntentId<List<String>>()

    fun updateName(value: String) {
        _draft.update { it.copy(name = RoomDraftRules.clipped(value, 120)) }
    }

    fun updatePrompt(value: String) {
        _draft.update { it.copy(ownPrompt = value) }
    }

    fun isPicked(profession: AgentProfession): Boolean = _draft.value.profession == profession

    /** Pick a profession tile — or TOGGLE IT OFF when re-selected. Selecting
     *  renames a blank/template name to the profession and prefills direction.
     *  Unpicking (the same tile again) clears the selection and the direction;
     *  the typed name and prompt stay in the box. */
    fun pick(profession: AgentProfession) {
        val current = _draft.value
        // Picking the same tile again unselects it.
        if (current.profession == profession) {
            _draft.update { it.copy(profession = null, direction = "") }
            return
        }
        val localizer = context.localizer
        val shouldRename = current.name.isBlank() ||
            AgentProfession.entries.any { localizer.text(it.title) == current.name.trim() }
        if (shouldRename) updateName(localizer.text(profession.title))
        _draft.update {
            it.copy(
                profession = profession,
                direction = localizer.text(profession.direction),
            )
        }
    }

    /** Dismiss the destination, unless a submit is in flight. */
    fun close() {
        // Dismissal is ignored while a submit is in flight.
        if (_draft.value.busy) return
        context.navigator?.back()
    }

    /** Cancels the owned scope, so an in-flight submit never publishes
     *  state after dismissal. */
    fun dispose() = scope.cancel()

    suspend fun submit() {
        val current = _draft.value
        if (!current.canSubmit) return
        // Declining consent returns before busy is set, so no request goes out and the sheet stays
        // closable.
        if (!context.aiConsent.ensure()) return
        val name = current.name.trim()
        // Keyed on the trimmed name and prompt; settle() runs only after create succeeds.
        val requestId = ids.of(listOf(name, current.prompt))
        _draft.update { it.copy(busy = true) }
        try {
            val created = api.create(
                CreateAgentInput(clientRequestId = requestId, name = name, prompt = current.prompt),
            )
            ids.settle()
            // Refresh the app-lifetime catalog so the created agent joins the
            // shared set (detached from the sheet's scope).
            context.appScope.launch { context.catalog.refresh() }
            when (destination) {
                AgentDestination.Chat -> context.navigator?.open(
                    ConversationRoute(created.agent.roomId), RoutePresentation.Primary,
                )
                AgentDestination.Group -> context.navigator?.back()
            }
        } catch (e: CancellationException) {
            // Rethrow so a cancelled scope (e.g. after dispose) is not caught below and shown as
            // an error.
            throw e
        } catch (e: Exception) {
            val failure = ApiError.wrap(e)
            _draft.update { it.copy(error = failure) }
            // Only the wrapped error's logReason is logged, not the draft contents.
            context.logger.warning("agent_create_failed", mapOf("reason" to failure.logReason))
        } finally {
            // Runs on success, failure and cancellation, so close() works again after any outcome.
            _draft.update { it.copy(busy = false) }
        }
    }
}
