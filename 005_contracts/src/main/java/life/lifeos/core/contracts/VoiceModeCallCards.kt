/*
 * Serializable payload tying a list of voice-mode call cards to a message and room.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeCallCards(
    val cards: List<VoiceModeCallCard>,
    val messageId: String,
    val roomId: String,
)
