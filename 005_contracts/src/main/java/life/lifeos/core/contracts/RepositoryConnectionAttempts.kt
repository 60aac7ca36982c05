/*
 * Holds one page of connection attempts and its completeness. With EncodeDefault, nextCursor is
 * serialized even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryConnectionAttempts(
    val attempts: List<RepositoryConnectionAttempt>,
    val completeness: FilePageCompleteness,
    @EncodeDefault val nextCursor: String? = null,
)
