/*
 * Decodes strings through FilePermissionRole.of and encodes each role as its raw value.
 */
package life.lifeos.core.contracts

object FilePermissionRoleSerializer : OpenEnumSerializer<FilePermissionRole>(
    "FilePermissionRole",
    FilePermissionRole.Companion::of,
    { it.raw },
)
