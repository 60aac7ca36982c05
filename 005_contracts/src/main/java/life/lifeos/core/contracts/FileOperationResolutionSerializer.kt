/*
 * Gives OpenEnumSerializer the serial name, of for reading strings, and raw for writing them.
 */
package life.lifeos.core.contracts

object FileOperationResolutionSerializer : OpenEnumSerializer<FileOperationResolution>(
    "FileOperationResolution",
    FileOperationResolution.Companion::of,
    { it.raw },
)
