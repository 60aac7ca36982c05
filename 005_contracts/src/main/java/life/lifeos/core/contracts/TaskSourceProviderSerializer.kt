/*
 * Connects TaskSourceProvider to OpenEnumSerializer, decoding through its companion's of and
 * encoding each value's raw string.
 */
package life.lifeos.core.contracts

object TaskSourceProviderSerializer : OpenEnumSerializer<TaskSourceProvider>(
    serialName = "TaskSourceProvider",
    decode = TaskSourceProvider.Companion::of,
    rawOf = { it.raw },
)
