/*
 * Serializable review comment with a body, an id and an optional anchor.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault asks the encoder to write anchor even at its null default.
 */
@Serializable
data class RepositoryReviewComment(
    @EncodeDefault
    val anchor: RepositoryReviewAnchor? = null,
    val body: String,
    val id: String,
)
