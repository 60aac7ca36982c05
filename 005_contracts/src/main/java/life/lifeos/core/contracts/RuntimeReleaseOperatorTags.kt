/*
 * Serializable holder pairing a revision string with operator tags, each tag encoded through
 * RuntimeReleaseOperatorTagSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeReleaseOperatorTags(
    @SerialName("revision")
    val revision: String,
    @SerialName("tags")
    val tags: List<@Serializable(with = RuntimeReleaseOperatorTagSerializer::class) RuntimeReleaseOperatorTag>,
)
