/*
 * Holds a quoted message's id, author name, text excerpt and deleted flag as a serializable record
 * with fixed JSON key names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuotedMessage(
    @SerialName("authorName") val authorName: String,
    @SerialName("deleted") val deleted: Boolean,
    @SerialName("excerpt") val excerpt: String,
    @SerialName("id") val id: String,
)
