/*
 * Serializable page metadata for repository reads; completeness uses a custom serializer, and
 * @EncodeDefault writes nextCursor and resolvedCommit even when null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryPageInfo(
    val checkedAt: String,
    @Serializable(with = RepositoryCompletenessSerializer::class)
    val completeness: RepositoryCompleteness,
    @EncodeDefault
    val nextCursor: String? = null,
    @EncodeDefault
    val resolvedCommit: String? = null,
)
