package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessage

/**
 * How one record of the conversation is read. A message is prose you type, or an attachment you send — and on a
 * voice turn it is both at once, a single record carrying the transcript and the recording you dictated:
 * the prose and the voice clip are read from one stored message.
 */
data class MessageContent(
    val isVoice: Boolean,
    /** The recording to play on a voice turn — kept out of [attachments]. */
    val voiceAudio: RoomArtifact?,
    /** The message's attachments other than the voice recording. */
    val attachments: List<RoomArtifact>,
    /** What the bubble should print, trimmed; empty when it is spoken aloud or hidden by a location caption. */
    val text: String,
) {
    /** True when the bubble has words to print. */
    val hasText: Boolean get() = text.isNotEmpty()

    companion object {
        /**
         * Read [message] into its text, its voice recording and its other attachments.
         *
         * "Is audio" is a MIME check, so the recording is found by its type alone.
         */
        fun of(message: RoomMessage): MessageContent {
            // A message with no artifact list reads as having none.
            val artifacts = message.artifacts.orEmpty()
            // The text is not printed when it is spoken aloud or hidden by a location caption.
            val text = if (!VoiceModeFeed.textSpoken(message) && !LocationCaption.hides(message)) message.text.trim() else ""
            // A reply of one recording and nothing else reads as a voice turn.
            val onlyAudioReply = text.isEmpty() && artifacts.size == 1 && artifacts.any { isAudio(it.mime) }
            // Only the first audio artifact becomes the recording. Without a voice record or a
            // lone audio reply it stays null, and every audio file remains an ordinary attachment.
            val voiceAudio = artifacts.firstOrNull { isAudio(it.mime) }
                .takeIf { message.voice != null || onlyAudioReply }
            // A voice turn may have no recording, so isVoice can be true while voiceAudio is null.
            return MessageContent(
                isVoice = message.voice != null || onlyAudioReply,
                voiceAudio = voiceAudio,
                attachments = artifacts.filter { it.id != voiceAudio?.id },
                text = text,
            )
        }

        // This is a case-insensitive prefix test, so "Audio/MPEG" and "audio/ogg; codecs=opus"
        // both count.
        fun isAudio(mime: String): Boolean = mime.lowercase().startsWith("audio/")
    }
}
