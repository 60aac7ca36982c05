package life.lifeos.feature.conversation.voicemode

/**
 * Camera and screen-share actions for the voice row.
 */
class VoiceSightButtons(
    val camera: (() -> Unit)?,
    val screen: (() -> Unit)?,
)
