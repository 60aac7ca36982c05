/*
 * Hooks FileSourceState into OpenEnumSerializer, decoding through FileSourceState.of and encoding
 * each state's raw string.
 */
package life.lifeos.core.contracts

internal object FileSourceStateSerializer : OpenEnumSerializer<FileSourceState>(
    serialName = "FileSourceState",
    decode = FileSourceState.Companion::of,
    rawOf = { it.raw },
)
