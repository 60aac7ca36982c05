/*
 * Pairs one page of commits with its paging info for serialization; both keys are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryCommitsPage(
    @SerialName("commits")
    val commits: List<RepositoryCommit>,
    @SerialName("page")
    val page: RepositoryPageInfo,
)
