/*
 * Serializable command that names a branch to delete, paired with an expected commit string, under
 * fixed serialized field names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandDeleteBranch(
    @SerialName("expectedCommit")
    val expectedCommit: String,
    @SerialName("name")
    val name: String,
) : RepositoryWriteCommand
