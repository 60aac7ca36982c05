/*
 * Connects TaskSourceProviderState to OpenEnumSerializer, encoding each state's raw text and
 * decoding through of, which turns an unmatched string such as "paused" into Unknown("paused").
 */
package life.lifeos.core.contracts

object TaskSourceProviderStateSerializer : OpenEnumSerializer<TaskSourceProviderState>(
    serialName = "TaskSourceProviderState",
    decode = TaskSourceProviderState.Companion::of,
    rawOf = { it.raw },
)
