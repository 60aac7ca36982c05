/*
 * Serializable record of one file's entry in a repository diff, with its paths, status, counts,
 * flags and lines.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes additions, deletions and oldPath even when they are null.
 */
@Serializable
data class RepositoryDiffFile(
    @EncodeDefault val additions: Long? = null,
    val binary: Boolean,
    @EncodeDefault val deletions: Long? = null,
    val lines: List<RepositoryDiffLine>,
    val newPath: String,
    @EncodeDefault val oldPath: String? = null,
    val status: String,
    val truncated: Boolean,
)
