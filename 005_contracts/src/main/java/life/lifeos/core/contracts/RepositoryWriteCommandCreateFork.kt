/*
 * Serializable write command for a fork; both settings are optional and decode as null when
 * absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandCreateFork(
    val defaultBranchOnly: Boolean? = null,
    val name: String? = null,
) : RepositoryWriteCommand
