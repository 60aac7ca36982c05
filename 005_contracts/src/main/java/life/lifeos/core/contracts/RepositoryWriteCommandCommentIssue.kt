/*
 * Serializable RepositoryWriteCommand holding a comment body and a number.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so both keys must be present to decode.
 */
@Serializable
public data class RepositoryWriteCommandCommentIssue(
    @SerialName("body")
    val body: String,
    @SerialName("number")
    val number: Long,
) : RepositoryWriteCommand
