package life.lifeos.core.contracts

/**
 * TaskSourceProviderState's annotation names this, so every field of that type uses it.
 */
object TaskSourceProviderStateSerializer : OpenEnumSerializer<TaskSourceProviderState>(
    name = "TaskSourceProviderState",
    of = TaskSourceProviderState.Companion::of,
    raw = { it.raw },
)
