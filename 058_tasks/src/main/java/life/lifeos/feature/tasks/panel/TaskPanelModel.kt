/*
 * Loads one task execution for a route, keeps it in a state flow, and lets the user switch tabs,
 * request a stop, or open the request message in chat. start() loads once and then attaches a
 * hint-driven refresher; stop() detaches it and halts the proposal model. Each successful load is
 * checked against the route, creates the discussion model on first success, and is handed to the
 * proposal model. Failures are mapped by error code into state or navigation.
 */
package life.lifeos.feature.tasks.panel

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RoomTask
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.tasks.HintRefresh
import life.lifeos.feature.tasks.TaskScope
import life.lifeos.feature.tasks.TasksServices
import life.lifeos.feature.tasks.proposal.TaskProposalModel
import life.lifeos.feature.tasks.rules.TaskStopRule

/** Owns the execution panel loaded from a route. */
class TaskPanelModel(
    route: TaskRoute,
    private val services: TasksServices,
    work: CoroutineScope,
) {
    enum class Tab(val rawValue: String) {
        Context("context"),
        Discussion("discussion"),
    }

    /** Immutable summary of the route-loaded task panel. */
    data class State(
        val task: RoomTask? = null,
        val failure: ApiError? = null,
        val stopRequested: Boolean = false,
        val discussion: TaskDiscussionModel? = null,
        val tab: Tab = Tab.Context,
    ) {
        /**
         * False when no task is loaded, and false while a local stop request is pending, which
         * blocks duplicate requests.
         */
        val canStop: Boolean get() = task?.execution?.let(TaskStopRule::canStop) == true && !stopRequested
        /**
         * Stays true from the moment a stop is requested until the reloaded execution no longer
         * reports stopping, so the UI does not flicker between states.
         */
        val stopping: Boolean get() = stopRequested || task?.execution?.let(TaskStopRule::isStopping) == true
    }

    val scope: TaskScope = TaskScope(route)
    val proposal = TaskProposalModel(scope, services, work)
    private val mutableState = MutableStateFlow(State())
    private val refresh = HintRefresh(services.hub, services.sleeper, services.reporter.logger, "task-panel")
    /**
     * Context attached to every failure report from this model.
     */
    private val fields = mapOf("execution" to scope.executionId)

    val state: StateFlow<State> = mutableState.asStateFlow()

    fun select(tab: Tab) = mutableState.update { it.copy(tab = tab) }

    suspend fun start() {
        reload()
        refresh.attach { liveReload() }
    }

    suspend fun stop() {
        refresh.detach()
        proposal.halt()
    }

    suspend fun reload() {
        try {
            val next = services.api.task(scope)
            // The loaded task must belong to this route and be rooted at its request message.
            if (
                next.room.id != scope.roomId ||
                next.execution.id != scope.executionId ||
                next.request.id != next.discussionRootId
            ) throw ApiError.Decoding("RoomTask", "context_mismatch")
            // The existing discussion model is kept across reloads, so only the first successful
            // load creates it.
            mutableState.update { state ->
                state.copy(
                    task = next,
                    failure = null,
                    discussion = state.discussion ?: TaskDiscussionModel(scope, next.discussionRootId, services),
                )
            }
            proposal.adopt(next)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The reporter turns the exception into an ApiError, which handle() then maps into
            // state.
            handle(services.reporter.failed("task_load_failed", error, fields))
        }
    }

    suspend fun requestStop() {
        if (!state.value.canStop) return
        mutableState.update { it.copy(stopRequested = true) }
        try {
            services.messenger.stop(scope.executionId)
            // Refreshes the task so its execution state reflects the stop. reload() reports its
            // own failures, so only errors from the stop call reach the toast below.
            reload()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            services.reporter.toast("task_stop_failed", error, fields)
        } finally {
            // Clears the pending flag on success, failure or cancellation.
            mutableState.update { it.copy(stopRequested = false) }
        }
    }

    fun openInChat() {
        val task = state.value.task ?: return
        val request = task.request ?: return
        services.navigator?.showMessage(request.id, scope.roomId)
    }

    private suspend fun liveReload() {
        reload()
        val current = state.value
        // The discussion is only refreshed while its tab is visible.
        if (current.tab != Tab.Discussion) return
        val discussion = current.discussion ?: return
        discussion.reload()
    }

    private fun handle(error: ApiError) {
        if (error.isCancellation) return
        // An unknown room leaves the screen. An unknown task clears the task. Any other code keeps
        // the last loaded task and only records the failure.
        when (error.code) {
            "unknown_room" -> {
                services.reporter.toast(error); services.navigator?.back()
            }
            "unknown_task" -> mutableState.update { it.copy(task = null, failure = error) }
            else -> mutableState.update { it.copy(failure = error) }
        }
    }
}
