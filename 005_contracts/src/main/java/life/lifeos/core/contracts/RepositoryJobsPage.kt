/*
 * Pairs one page of repository jobs with its pagination info for serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryJobsPage(
    val jobs: List<RepositoryJob>,
    val page: RepositoryPageInfo,
)
