/*
 * Carries an issue update as a repository write command, with its payload serialized under the
 * name "fields".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryWriteCommandUpdateIssue(
    @SerialName("fields")
    public val fields: RepositoryIssueUpdate,
) : RepositoryWriteCommand
