/*
 * Gives OpenEnumSerializer TaskTimeboxState.of to read strings and raw to write them.
 */
package life.lifeos.core.contracts

object TaskTimeboxStateSerializer : OpenEnumSerializer<TaskTimeboxState>(
    "TaskTimeboxState",
    TaskTimeboxState::of,
    { it.raw },
)
