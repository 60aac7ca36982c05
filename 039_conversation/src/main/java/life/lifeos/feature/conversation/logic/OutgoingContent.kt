package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.SendRoomMessage

/// What one composed message carries: whether it is a voice recording and
/// how many attachments it holds.
internal data class OutgoingContent(
    /// The single-attachment, no-caption voice recording.
    val isVoice: Boolean,
    val attachmentCount: Int,
) {
    companion object {
        /**
         * A null attachment list counts as zero. Voice needs the flag, blank text and exactly one
         * attachment, so a captioned recording isn't voice.
         */
        fun of(request: SendRoomMessage, voice: Boolean): OutgoingContent =
            OutgoingContent(
                isVoice =
                    voice &&
                        request.text.isBlank() &&
                        (request.attachmentIds ?: emptyList()).size == 1,
                attachmentCount = (request.attachmentIds ?: emptyList()).size,
            )
    }
}
