/*
 * Locates a file path, optionally pinned by commit or object id; EncodeDefault still writes those
 * nulls.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryCodeLocation(
    @EncodeDefault val `commit`: String? = null,
    @EncodeDefault val `objectId`: String? = null,
    val `path`: String,
)
