package life.lifeos.core.featurekit.voicemode

/**
 * The two answers to a choice the agent asked for: choose files, or close the question.
 */
class VoicePickActions(
    val choose: () -> Unit,
    val close: () -> Unit,
)
