package life.lifeos.feature.conversation.activity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.info
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.logic.ActivityBoard
import life.lifeos.feature.conversation.logic.ActivityTask
import life.lifeos.feature.conversation.model.ExecutionStopper
import life.lifeos.feature.conversation.model.ModelContext
import life.lifeos.feature.conversation.model.ScreenModel

/** Model of the Activity page: the work of the room, separated from the messages. */
class ActivityModel(
    /** Activity of one room. */
    val roomId: String,
    private val context: ModelContext,
) : ScreenModel {

    /** Tabs: current work or archive. */
    enum class Tab { Now, History }

    val services: AppServices get() = context.services

    /** Timeline of the room, retained in the timeline directory. */
    val timeline: RoomTimeline = services.timelines.retain(roomId)

    /** Stops the executions of the room. */
    val stopper = ExecutionStopper(timeline, services)

    /** The active tab. */
    val tab = MutableStateFlow(Tab.Now)

    /** Room header — from the state or the rooms list. */
    val room: StateFlow<RoomInfo?> =
        combine(timeline.state, services.rooms.rooms) { state, rooms ->
            state?.room ?: rooms.firstOrNull { it.id == roomId }?.info
        }.stateIn(context.scope, SharingStarted.Eagerly, timeline.state.value?.room ?: services.rooms.room(roomId)?.info)

    /** Starts the timeline sync. */
    suspend fun start() {
        timeline.start()
    }

    fun refresh() {
        context.scope.launch { timeline.refresh() }
    }

    /** Stops the execution, not the room. */
    fun stop(execution: RoomExecution) {
        // Returns at once; the stop runs in the model's scope.
        context.scope.launch { stopper.stop(execution) }
    }

    /** Opens the task's message in the room. */
    fun open(task: ActivityTask) {
        // Does nothing when no navigator is set.
        services.navigator?.showMessage(task.execution.messageId, roomId)
    }

    /** Navigates back to the chat. */
    fun backToChat() {
        services.navigator?.back()
    }

    /**
     * Releases the timeline retained at construction, so each model retains it once and releases
     * it once.
     */
    override fun close() {
        context.close()
        val timelines = services.timelines
        // Launched on mainScope rather than the model's own scope, which was closed just above, so
        // the release does not depend on that scope.
        services.mainScope.launch { timelines.release(timeline) }
    }

    companion object {
        /** Builds the board from the page state. */
        fun board(state: TimelineState?): ActivityBoard = ActivityBoard.of(
            executions = state?.executions?.values?.toList().orEmpty(),
            messages = state?.messages.orEmpty(),
        )

        /** Maps the state and phase to the page view: lost, content, error or loading. */
        internal fun view(state: TimelineState?, phase: RoomTimeline.Phase): ActivityView = when {
            // Lost is checked first, so it wins even when a state is present.
            phase == RoomTimeline.Phase.Lost -> ActivityView.Lost
            // A present state beats a failure, so a failed refresh keeps showing the existing
            // content.
            state != null -> ActivityView.Ready
            // Failed is shown only when no state has arrived yet; otherwise the page is still
            // loading.
            phase is RoomTimeline.Phase.Failed -> ActivityView.Failed(phase.error)
            else -> ActivityView.Loading
        }
    }
}
