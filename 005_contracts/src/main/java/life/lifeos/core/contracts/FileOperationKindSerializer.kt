/*
 * Plugs of and raw into OpenEnumSerializer under the name FileOperationKind.
 */
package life.lifeos.core.contracts

object FileOperationKindSerializer : OpenEnumSerializer<FileOperationKind>(
    "FileOperationKind",
    FileOperationKind::of,
    FileOperationKind::raw,
)
