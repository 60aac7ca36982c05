/*
 * Serializable reference to a mentioned user.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class MessageMention(
    val displayName: String,
    @EncodeDefault
    val handle: String? = null,
    val id: String
)
