/*
 * Mirrors the enqueue command's fields and method serializer, but is a separate
 * RepositoryWriteCommand type.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandMerge(
    val expectedBase: String,
    val expectedHead: String,
    @Serializable(with = RepositoryMergeMethodSerializer::class) val method: RepositoryMergeMethod,
    val number: Long,
) : RepositoryWriteCommand
