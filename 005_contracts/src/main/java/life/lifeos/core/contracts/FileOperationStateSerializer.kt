/*
 * Gives OpenEnumSerializer the serial name, of for reading strings, and raw for writing them.
 */
package life.lifeos.core.contracts

object FileOperationStateSerializer : OpenEnumSerializer<FileOperationState>(
    "FileOperationState",
    FileOperationState.Companion::of,
    { it.raw },
)
