package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceModeCallCard
import life.lifeos.core.contracts.VoiceModeCallCards

/** The card kinds the voice transcript routes. */
internal val CALL_CARD_TYPES = setOf(
    "application/vnd.lifeos.setting+json",
    "application/vnd.lifeos.email-draft+json",
    "application/vnd.lifeos.connector+json",
    "application/vnd.lifeos.agent-draft+json",
    "application/vnd.lifeos.agent-variables+json",
)

/** Stable identity for a card across polls (message + artifact). */
fun VoiceModeCallCards.key(card: VoiceModeCallCard): String = "$messageId/${card.artifactId}"
