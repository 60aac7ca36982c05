package life.lifeos.feature.tasks.board

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.TasksServices

/**
 * Starts a new task by entering the user's main room through [TasksServices.navigator].
 * When no navigator is registered, nothing is pushed.
 */
class NewTaskLauncher(private val services: TasksServices) {
    data class State(
        val busy: Boolean = false,
        /** Localized failure copy shown to the user. */
        val failure: StringKey? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Resolves the main room and navigates into it. A room that can't be used reports failure
     * copy instead; failures while resolving it are reported and surfaced as well.
     */
    suspend fun open() {
        /**
         * A second call while one is in flight returns at once and does not navigate again.
         */
        if (_state.value.busy) return
        /**
         * Replacing the whole state also clears any failure left from an earlier attempt.
         */
        _state.value = State(busy = true)
        try {
            val main = services.messenger.mainRoom()
            // A room that can't run an agent or can't be posted to gets inline copy instead of navigation.
            if (!main.room.canRunAgent || main.room.canPost == false) {
                _state.update { it.copy(failure = StringKeys.tasksCreateNoAgent) }
                return
            }
            services.navigator?.push(ConversationRoute(main.room.id))
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than reported, so the caller's coroutine stops. Busy
            // is still cleared below.
            throw e
        } catch (e: Exception) {
            val failure = services.reporter.failed(event = "tasks_main_room_failed", error = e)
            // The reporter may still classify the cause as cancellation, and then no failure copy
            // is shown.
            if (!failure.isCancellation) {
                _state.update { it.copy(failure = StringKeys.tasksCreateFailed) }
            }
        } finally {
            // Runs on every exit, including the early return and the rethrow.
            _state.update { it.copy(busy = false) }
        }
    }

    fun dismissFailure() {
        _state.update { it.copy(failure = null) }
    }
}
