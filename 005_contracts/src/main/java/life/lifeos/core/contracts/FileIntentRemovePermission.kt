/*
 * Serializable FileIntent that pairs a file reference with the id of a permission to remove.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileIntentRemovePermission(
    val file: FileRef,
    val permissionId: String,
) : FileIntent
