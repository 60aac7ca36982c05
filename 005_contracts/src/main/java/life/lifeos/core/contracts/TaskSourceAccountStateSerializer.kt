package life.lifeos.core.contracts

/** Forward-compatible serializer for [TaskSourceAccountState], keyed by its raw value. */
object TaskSourceAccountStateSerializer : OpenEnumSerializer<TaskSourceAccountState>(
    "TaskSourceAccountState",
    TaskSourceAccountState::of,
    TaskSourceAccountState::raw,
)
