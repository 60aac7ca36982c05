@file:JvmName("OtherSoundsKt")

package life.lifeos.core.featurekit.device

/**
 * [silencing] that pauses the player and has any current message speech yield to the voice note.
 */
fun Microphone.silencing(
    pausePlayer: () -> Unit,
    speech: () -> MessageSpeech?,
): Microphone =
    silencing {
        pausePlayer()
        speech()?.yieldToVoiceNote()
    }
