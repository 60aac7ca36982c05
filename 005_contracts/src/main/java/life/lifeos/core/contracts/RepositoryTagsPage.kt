/*
 * Serializable page of repository tags, pairing the tag list with its paging information.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the JSON keys, so renaming properties leaves the wire format unchanged.
 */
@Serializable
data class RepositoryTagsPage(
    @SerialName("page")
    val page: RepositoryPageInfo,
    @SerialName("tags")
    val tags: List<RepositoryTag>,
)
