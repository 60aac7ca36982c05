package life.lifeos.core.featurekit.agents

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.CatalogLocale

/**
 * State, validation, and submission for deleting one agent.
 */
public class AgentDeletionModel(
    public val target: AgentDeletionTarget,
    private val services: AgentDeletionServices,
    private val locale: CatalogLocale,
) {
    /**
     * The sheet's state. While `busy`, edits through [type] and
     * [deleteMainChat] are ignored.
     */
    public data class State(
        val typed: String = "",
        /**
         * Whether the agent's main chat is deleted along with it. Defaults to
         * `true`.
         */
        val deleteMainChat: Boolean = true,
        val busy: Boolean = false,
        val failure: ApiError? = null,
        val deleted: Boolean = false,
    )

    private val _state: MutableStateFlow<State> = MutableStateFlow(value = State())
    public val state: StateFlow<State> = _state.asStateFlow()

    /**
     * `true` when the typed name matches the target's name, as decided by
     * [AgentNameMatch]: whitespace-trimmed and lowercased in [locale].
     */
    public val confirmed: Boolean
        get() = AgentNameMatch.matches(
            typed = state.value.typed,
            name = target.name,
            locale = locale,
        )

    /** Whether the destructive call may be sent. */
    public val canSubmit: Boolean
        get() = !state.value.busy && confirmed

    /**
     * Replaces the typed confirmation text. Ignored while a delete is in
     * flight.
     */
    public fun type(value: String) {
        if (!state.value.busy) _state.update { it.copy(typed = value) }
    }

    /** Toggles whether the main chat is deleted too. Ignored mid-flight. */
    public fun deleteMainChat(delete: Boolean) {
        if (!state.value.busy) _state.update { it.copy(deleteMainChat = delete) }
    }

    /**
     * Launches submission on the detached scope and only calls `onDeleted`
     * once the server has confirmed the deletion.
     */
    public fun start(onDeleted: suspend () -> Unit) {
        // Nothing is launched unless the name is confirmed and no delete is in flight. submit
        // checks again, because state can change before the launched coroutine runs.
        if (!canSubmit) return
        // The detached scope lets the call finish even if the sheet that started it goes away.
        services.detached.launch {
            if (submit()) onDeleted()
        }
    }

    /**
     * Sends `DELETE /agents/{id}`.
     *
     * @return `true` on success, after which [state] reports `deleted`.
     */
    public suspend fun submit(): Boolean {
        if (!canSubmit) return false
        // Setting busy first freezes typing and the main-chat toggle, and clears the previous
        // attempt's failure.
        _state.update { it.copy(busy = true, failure = null) }
        return try {
            // The main-chat flag is read after busy is set, so it cannot change during the call.
            services.api.delete(
                agentId = target.id,
                deleteMainChat = state.value.deleteMainChat,
            )
            // busy stays true after success, so canSubmit stays false and no second delete or edit
            // is accepted.
            _state.update { it.copy(deleted = true) }
            true
        } catch (cause: CancellationException) {
            // On cancellation, busy is reset so the sheet can be used again, no failure is
            // recorded, and the exception is rethrown so cancellation continues.
            _state.update { it.copy(busy = false) }
            throw cause
        } catch (cause: Exception) {
            val mapped = ApiError.wrap(cause)
            services.logger.warning(
                "agent_delete_failed",
                mapOf(
                    "agent" to target.id,
                    "reason" to mapped.logReason,
                ),
            )
            // Wrapped errors that count as cancellation are still logged but show no failure.
            _state.update {
                it.copy(
                    busy = false,
                    failure = if (mapped.isCancellation) null else mapped,
                )
            }
            false
        }
    }
}
