/*
 * Pairs one page of repository comments with its paging details; both fields are required when
 * decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryCommentsPage(
    @SerialName("comments")
    val comments: List<RepositoryComment>,
    @SerialName("page")
    val page: RepositoryPageInfo,
)
