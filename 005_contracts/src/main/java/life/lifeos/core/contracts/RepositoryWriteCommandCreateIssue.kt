/*
 * Serializable write command for an issue; unlike the fork command, its fields value is required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandCreateIssue(
    val fields: RepositoryIssueFields,
) : RepositoryWriteCommand
