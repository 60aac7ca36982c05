package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.ArtifactDisplay
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomMessage

/**
 * Where a message's text sits relative to its media.
 */
internal object CaptionPlacement {

    /**
     * Whether [content] belongs under [attachments] instead of on top of them.
     *
     * Only a message that is not deleted, has text, is not a voice note and is
     * nothing but its words qualifies, and only when one of its attachments is
     * shown as media.
     */
    fun belowMedia(
        message: RoomMessage,
        content: MessageContent,
        attachments: List<RoomArtifact>,
    ): Boolean =
        message.deletedAt == null &&
            content.hasText &&
            !content.isVoice &&
            plainMessage(message) &&
            attachments.any(::isShownMedia)

    /** A message that is nothing but its words. */
    private fun plainMessage(message: RoomMessage): Boolean =
        message.replyTo == null &&
            message.forwardedFrom == null &&
            message.call == null &&
            CompletionMark.of(message) == null &&
            // A command or a quote renders its own lines.
            message.command == null &&
            QuotedText.parse(message.text) == null

    /** An attachment that is shown as media rather than as a supporting one. */
    private fun isShownMedia(artifact: RoomArtifact): Boolean =
        artifact.presentation != RoomArtifactPresentation.Supporting &&
            ArtifactDisplay.of(artifact).isMedia
}
