/*
 * Serializable FileIntent that pairs a file reference with a new name string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileIntentRename(
    val file: FileRef,
    val name: String,
) : FileIntent
