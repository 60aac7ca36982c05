/*
 * Serializable write command carrying a number, expected base and head strings, and a merge method
 * encoded by RepositoryMergeMethodSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandEnqueue(
    val expectedBase: String,
    val expectedHead: String,
    @Serializable(with = RepositoryMergeMethodSerializer::class) val method: RepositoryMergeMethod,
    val number: Long,
) : RepositoryWriteCommand
