/*
 * Holds a comment body and number as a serializable RepositoryWriteCommand.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * revision and threadId default to null, so input without those keys still decodes.
 */
@Serializable
public data class RepositoryWriteCommandCommentChangeRequest(
    @SerialName("body")
    val body: String,
    @SerialName("number")
    val number: Long,
    @SerialName("revision")
    val revision: RepositoryDiffRevision? = null,
    @SerialName("threadId")
    val threadId: String? = null,
) : RepositoryWriteCommand
