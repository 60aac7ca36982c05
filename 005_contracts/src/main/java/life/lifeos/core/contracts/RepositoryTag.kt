package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A repository tag with its target commit and an optional message.
 */
@Serializable
data class RepositoryTag(
    @SerialName("commit")
    val commit: String,
    @SerialName("message")
    @EncodeDefault
    val message: String? = null,
    @SerialName("name")
    val name: String,
)
