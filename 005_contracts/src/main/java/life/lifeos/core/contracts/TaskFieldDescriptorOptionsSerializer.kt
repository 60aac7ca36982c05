package life.lifeos.core.contracts

/**
 * Decodes through TaskFieldDescriptorOptions.of and writes each value's raw string.
 */
object TaskFieldDescriptorOptionsSerializer :
    OpenEnumSerializer<TaskFieldDescriptorOptions>(
        serialName = "TaskFieldDescriptorOptions",
        of = TaskFieldDescriptorOptions::of,
        rawOf = { it.raw },
    )
