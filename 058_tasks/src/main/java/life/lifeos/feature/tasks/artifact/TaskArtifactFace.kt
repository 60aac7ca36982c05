package life.lifeos.feature.tasks.artifact

import kotlin.text.isBlank
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.ExecutionStepState
import life.lifeos.core.contracts.RoomExecutionStep
import life.lifeos.core.contracts.TaskArtifact
import life.lifeos.core.navigation.TaskRoute

/** What the Composer shows on an artifact card, reduced off the wire. */
data class TaskArtifactFace(
    val title: String,
    val status: ExecutionStatus?,
    /** The room's own story of where it stands; null when blank. */
    val progressText: String?,
    /** Empty when the task carries no step list. */
    val steps: List<RoomExecutionStep>,
    /** Null when either id is missing or blank — an unaddressable card must not be openable. */
    val route: TaskRoute?,
    /** The room's display name; null when blank. */
    val roomTitle: String?,
) {
    /**
     * Counts only Done steps, so a task without a step list reports 0.
     */
    val done: Int get() = steps.count { it.state == ExecutionStepState.Done }
    /**
     * A missing status counts as inactive, the same as a settled one.
     */
    val active: Boolean get() = status?.let { it.isOpen } ?: false

    public companion object {
        /** Null only when there is no title to show. */
        public fun of(task: TaskArtifact): TaskArtifactFace? {
            // A blank title drops the whole card even when both ids are present. Other blank
            // fields only become null.
            if (task.title.isBlank()) return null
            return TaskArtifactFace(
                title = task.title,
                status = task.status,
                progressText = task.progressText?.takeIf { it.isNotBlank() },
                steps = task.steps.orEmpty(),
                route = task.roomId?.takeIf { it.isNotBlank() }?.let { room ->
                    task.executionId?.takeIf { it.isNotBlank() }?.let { TaskRoute(roomId = room, executionId = it) }
                },
                roomTitle = task.roomTitle?.takeIf { it.isNotBlank() },
            )
        }
    }
}
