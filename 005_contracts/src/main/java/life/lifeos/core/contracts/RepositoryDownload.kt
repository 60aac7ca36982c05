/*
 * Describes a downloadable repository file by name, content type, size and a URL that is valid
 * until expiresAt.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryDownload(
    @SerialName("contentType")
    val contentType: String,
    @SerialName("downloadUrl")
    val downloadUrl: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("name")
    val name: String,
    @SerialName("size")
    @EncodeDefault val size: Long? = null,
)
