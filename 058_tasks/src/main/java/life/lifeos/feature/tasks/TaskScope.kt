package life.lifeos.feature.tasks

import life.lifeos.core.navigation.TaskRoute

/// Identifies one task execution within a room.
data class TaskScope(
    val roomId: String,
    val executionId: String,
) {
    /// Builds the scope from a navigation route.
    constructor(route: TaskRoute) : this(roomId = route.roomId, executionId = route.executionId)

    /// The base path the task endpoints hang off.
    val path: String get() = "/rooms/$roomId/tasks/$executionId"
}
