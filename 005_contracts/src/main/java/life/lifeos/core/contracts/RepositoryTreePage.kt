/*
 * Pairs one page of tree entries with its paging info under the wire keys "entries" and "page".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryTreePage(
    @SerialName("entries")
    val entries: List<RepositoryTreeEntry>,
    @SerialName("page")
    val page: RepositoryPageInfo,
)
