/*
 * Serializes FileAction as its raw string, decoding through FileAction.of.
 */
package life.lifeos.core.contracts

object FileActionSerializer: OpenEnumSerializer<FileAction>(
    serialName = "FileAction",
    decode = FileAction.Companion::of,
    rawOf = { it.raw },
)
