/*
 * Carries one page of repository threads: the paging details under "page" and the listed threads
 * under "threads".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryThreadsPage(
    @SerialName("page")
    val page: RepositoryPageInfo,
    @SerialName("threads")
    val threads: List<RepositoryThread>,
)
