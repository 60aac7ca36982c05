/*
 * Serializable FileIntent record pairing a file reference with a permission identifier and a
 * confirmation string, each serialized under a key matching its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileIntentTransferOwnership(
    @SerialName("confirmation")
    val confirmation: String,
    @SerialName("file")
    val file: FileRef,
    @SerialName("permissionId")
    val permissionId: String,

) : FileIntent
