/*
 * Serializable position of a review anchor: file path, line, diff revision, side and an optional
 * start line.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryReviewAnchor(
    val line: Long,
    val path: String,
    val revision: RepositoryDiffRevision,
    val side: RepositoryReviewAnchorSide,
    @EncodeDefault
    val startLine: Long? = null,
)
