/*
 * Serializable write command that asks for a branch named name, started at the commit held in
 * sourceCommit.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandCreateBranch(
    @SerialName("name")
    val name: String,
    @SerialName("sourceCommit")
    val sourceCommit: String,
) : RepositoryWriteCommand
