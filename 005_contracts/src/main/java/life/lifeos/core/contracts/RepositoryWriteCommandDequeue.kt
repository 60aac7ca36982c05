/*
 * Serializable command for dequeueing that identifies an entry by a string id plus a Long number,
 * both under fixed serialized field names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandDequeue(
    @SerialName("entryId")
    val entryId: String,
    @SerialName("number")
    val number: Long,
) : RepositoryWriteCommand
