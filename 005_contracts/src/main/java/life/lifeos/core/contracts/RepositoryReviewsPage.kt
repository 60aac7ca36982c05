/*
 * Carries one page of repository reviews together with the page information that describes it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryReviewsPage(
    @SerialName("page")
    val page: RepositoryPageInfo,
    @SerialName("reviews")
    val reviews: List<RepositoryReview>,
)
