package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A move a task may make, sent back by id in TransitionTaskItem. */
@Serializable
data class TaskTransition(
    val id: String,
    val name: String,
)
