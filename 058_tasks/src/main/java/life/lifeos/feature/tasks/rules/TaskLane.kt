/*
 * Fixes the five board lanes in display order and, for each, the statuses and settled flag its
 * board query carries.
 */
package life.lifeos.feature.tasks.rules

/**
 * A board lane, in board order. Each lane asks the board endpoint for the executions whose status
 * is in [statusQuery] (comma-joined wire values) and, where [settled] is set, only those whose
 * outcome was (or was not yet) dismissed. [rawValue] names the lane in test tags, logs and the
 * saved board. Cards of a [dismissible] lane offer a dismissal, which settles them off the board.
 */
enum class TaskLane(
    val rawValue: String,
    val statusQuery: String,
    val settled: Boolean? = null,
    val dismissible: Boolean = false,
) {
    /**
     * Failed or uncertain runs whose outcome is not yet dismissed.
     */
    Attention("attention", "failed,uncertain", settled = false, dismissible = true),
    Work("work", "dispatching,running,stopping"),
    Queue("queue", "queued"),
    /**
     * Completed runs stay here only until their outcome is dismissed.
     */
    Done("done", "completed", settled = false, dismissible = true),
    Closed("closed", "cancelled"),
}
