/*
 * Serializable FileIntent that carries only a file reference, serialized under the key "file".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileIntentTrash(
    @SerialName("file")
    val file: FileRef,
) : FileIntent
