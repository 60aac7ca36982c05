/*
 * Holds the title, progress text and per-task entries for a group of parallel tasks.
 */
package life.lifeos.core.designsystem

class ParallelTasksContent(
    val title: String,
    val progress: String,
    val tasks: List<TaskProgressContent>,
)
