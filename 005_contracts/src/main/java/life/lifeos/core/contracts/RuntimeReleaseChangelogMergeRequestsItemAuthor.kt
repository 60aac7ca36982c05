/*
 * Carries one author's id, name and username through kotlinx.serialization JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A Double id holds integers exactly only up to 2^53.
 */
@Serializable
data class RuntimeReleaseChangelogMergeRequestsItemAuthor(
    @SerialName("id")
    val id: Double,
    @SerialName("name")
    val name: String,
    @SerialName("username")
    val username: String
)
