/*
 * Immutable serializable write command holding a head string and a number, encoded under keys
 * expectedHead and number.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandCancelAutoMerge(
    @SerialName("expectedHead") val expectedHead: String,
    @SerialName("number") val number: Long,
) : RepositoryWriteCommand
