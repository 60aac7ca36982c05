/*
 * Holds one repository review thread for serialization: its comments, optional paging info, and
 * resolution and staleness flags, under fixed serialized names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryThread(
    @SerialName("anchor") @EncodeDefault val anchor: RepositoryReviewAnchor? = null,
    @SerialName("comments") val comments: List<RepositoryComment>,
    @SerialName("commentsPage") val commentsPage: RepositoryPageInfo? = null,
    @SerialName("id") val id: String,
    @SerialName("resolvable") val resolvable: Boolean,
    @SerialName("resolved") val resolved: Boolean,
    @SerialName("stale") val stale: Boolean,
)
