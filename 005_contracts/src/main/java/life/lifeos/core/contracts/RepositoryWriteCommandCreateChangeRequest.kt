/*
 * Serializable write command that nests a RepositoryChangeRequestCreate under the fixed serialized
 * key fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandCreateChangeRequest(
    @SerialName("fields")
    val fields: RepositoryChangeRequestCreate,
) : RepositoryWriteCommand
