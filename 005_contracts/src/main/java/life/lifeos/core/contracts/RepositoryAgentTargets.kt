/*
 * Models a serializable page of repository agent targets; nextCursor is always encoded, and is
 * written as null when it is not set.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAgentTargets(
    @Serializable(with = FilePageCompletenessSerializer::class)
    val completeness: FilePageCompleteness,
    val items: List<RepositoryAgentTarget>,
    @EncodeDefault
    val nextCursor: String? = null,
)
