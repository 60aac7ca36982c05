/*
 * Holds a repository blob at a given commit, with page info and a state; EncodeDefault makes
 * content and size appear in output even when left null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryBlob(
    val commit: String,
    @EncodeDefault val content: String? = null,
    val objectId: String,
    val page: RepositoryPageInfo,
    val path: String,
    @EncodeDefault val size: Long? = null,
    val state: RepositoryBlobState,
)
