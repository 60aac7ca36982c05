/*
 * Serializable record of one repository comment with fixed JSON key names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null author and createdAt are still encoded; body, id and system must be present when decoding.
 */
@Serializable
data class RepositoryComment(
    @SerialName("author")
    @EncodeDefault
    val author: RepositoryActor? = null,
    @SerialName("body")
    val body: String,
    @SerialName("createdAt")
    @EncodeDefault
    val createdAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("system")
    val system: Boolean,
)
