/*
 * Bundles one page of repository branches with its paging metadata.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys stay "branches" and "page" even if properties are renamed.
 */
@Serializable
data class RepositoryBranchesPage(
    @SerialName("branches")
    val branches: List<RepositoryBranch>,
    @SerialName("page")
    val page: RepositoryPageInfo
)
