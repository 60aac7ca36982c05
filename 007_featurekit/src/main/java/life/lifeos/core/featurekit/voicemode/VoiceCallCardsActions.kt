package life.lifeos.core.featurekit.voicemode

/** What the call panel's cards may do. */
class VoiceCallCardsActions(
    /** Dismisses the card with the given key. */
    val dismiss: (String) -> Unit,
    val openChat: () -> Unit,
)
