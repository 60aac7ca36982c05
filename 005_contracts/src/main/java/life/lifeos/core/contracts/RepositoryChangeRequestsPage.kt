/*
 * Pairs one page of change requests with its paging metadata for serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryChangeRequestsPage(
    val changeRequests: List<RepositoryChangeRequest>,
    val page: RepositoryPageInfo
)
