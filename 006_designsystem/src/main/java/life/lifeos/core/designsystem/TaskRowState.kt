package life.lifeos.core.designsystem

/** Display state of a task row. */
enum class TaskRowState { Attention, Running, Queued, Done, Paused }
