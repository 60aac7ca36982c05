/*
 * Connects the state's of lookup and raw string to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object MessageAssignmentStateSerializer : OpenEnumSerializer<MessageAssignmentState>(
    serialName = "MessageAssignmentState",
    decode = MessageAssignmentState::of,
    rawOf = { it.raw },
)
