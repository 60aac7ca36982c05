/*
 * Command variant tagged "unapprove", carrying a Long number and an expectedHead string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandUnapprove(
    @SerialName("expectedHead")
    val expectedHead: String,
    @SerialName("number")
    val number: Long,
) : RepositoryWriteCommand
