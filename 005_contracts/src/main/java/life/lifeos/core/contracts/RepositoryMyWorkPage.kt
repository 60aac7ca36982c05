/*
 * One result page of assignment items plus its paging info, stored under the serial names items
 * and page.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryMyWorkPage(
    @SerialName("items")
    val items: List<RepositoryMyWorkItem>,
    @SerialName("page")
    val page: RepositoryPageInfo,
)
