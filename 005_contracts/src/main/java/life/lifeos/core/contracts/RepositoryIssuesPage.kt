/*
 * One serializable page of issues, with the list under the "issues" key and paging info under
 * "page".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryIssuesPage(
    @SerialName("issues")
    val issues: List<RepositoryIssue>,
    @SerialName("page")
    val page: RepositoryPageInfo,
)
