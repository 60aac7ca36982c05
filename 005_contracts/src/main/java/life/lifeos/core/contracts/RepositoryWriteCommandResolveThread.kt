/*
 * Bundles a thread id, resolved flag, number and diff revision into one RepositoryWriteCommand.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails unless all four keys are present.
 */
@Serializable
data class RepositoryWriteCommandResolveThread(
    @SerialName("number")
    val number: Long,
    @SerialName("resolved")
    val resolved: Boolean,
    @SerialName("revision")
    val revision: RepositoryDiffRevision,
    @SerialName("threadId")
    val threadId: String,
) : RepositoryWriteCommand
