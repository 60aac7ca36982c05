/*
 * Gives OpenEnumSerializer FileEntryKind.of and raw as the string-to-kind and kind-to-string
 * mappings.
 */
package life.lifeos.core.contracts

object FileEntryKindSerializer : OpenEnumSerializer<FileEntryKind>(
    "FileEntryKind",
    FileEntryKind::of,
    { it.raw },
)
