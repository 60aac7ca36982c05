/*
 * Carries one page of member targets as items, plus its RepositoryPageInfo as page; neither field
 * has a default, so both are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryPolicyMemberTargetsPage(
    @SerialName("items")
    val items: List<RepositoryPolicyMemberTarget>,
    @SerialName("page")
    val page: RepositoryPageInfo,
)
