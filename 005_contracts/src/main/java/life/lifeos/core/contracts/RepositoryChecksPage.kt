/*
 * Holds one page of repository checks together with their paging info, serializable via
 * kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryChecksPage(
    val checks: List<RepositoryCheck>,
    val page: RepositoryPageInfo
)
