package life.lifeos.core.contracts

/**
 * Maps each TaskSourceProvider to and from its string through of and raw.
 */
object TaskSourceProviderSerializer : OpenEnumSerializer<TaskSourceProvider>(
    name = "TaskSourceProvider",
    of = TaskSourceProvider.Companion::of,
    raw = { it.raw },
)
