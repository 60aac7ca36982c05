package life.lifeos.core.voicemode

import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.VoiceModeCallCards
import life.lifeos.core.contracts.contractJson

/**
 * Result of reading a cards body: null cards with unreadable false means no body was sent.
 */
data class VoiceCallCardsRead(
    val cards: VoiceModeCallCards?,
    /** True when the body was non-blank but did not decode into card data. */
    val unreadable: Boolean = false,
) {
    companion object {
        fun of(raw: String?): VoiceCallCardsRead {
            if (raw.isNullOrBlank()) return VoiceCallCardsRead(null)
            val decoded = try {
                contractJson.decodeFromString(VoiceModeCallCards.serializer(), raw)
            } catch (_: SerializationException) {
                return VoiceCallCardsRead(null, unreadable = true)
            } catch (_: IllegalArgumentException) {
                return VoiceCallCardsRead(null, unreadable = true)
            }
            // A body that decodes but carries no identity is wrong data, not
            // an absent set.
            if (decoded.roomId.isBlank() || decoded.messageId.isBlank()) {
                return VoiceCallCardsRead(null, unreadable = true)
            }
            // Per-card tolerance: drop unknown kinds and cards without an id;
            // any valid card keeps the whole set routable.
            val known = decoded.cards.filter {
                it.artifactId.isNotBlank() && it.mediaType in CALL_CARD_TYPES
            }
            // If every card is dropped, the result has null cards but unreadable stays false, so
            // it reads like an absent set.
            return VoiceCallCardsRead(decoded.copy(cards = known).takeIf { it.cards.isNotEmpty() })
        }
    }
}
