/*
 * Carries a change-request update as one kind of repository write command.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The update payload is serialized under the name "fields".
 */
@Serializable
public data class RepositoryWriteCommandUpdateChangeRequest(
    @SerialName("fields")
    public val fields: RepositoryChangeRequestUpdate,
) : RepositoryWriteCommand
