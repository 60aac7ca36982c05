/*
 * Serializable pair of message and room ids, both required when decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HiddenMessage(
    val messageId: String,
    val roomId: String,
)
