/*
 * Serializes TaskFieldDescriptorOptions as its raw string, decoding strings back through
 * TaskFieldDescriptorOptions.of.
 */
package life.lifeos.core.contracts

object TaskFieldDescriptorOptionsSerializer :
    OpenEnumSerializer<TaskFieldDescriptorOptions>(
        serialName = "TaskFieldDescriptorOptions",
        decode = TaskFieldDescriptorOptions::of,
        rawOf = { it.raw },
    )
