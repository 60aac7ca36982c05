package life.lifeos.feature.artifactviewer

import life.lifeos.core.contracts.SendRoomMessage

/**
 * The pure rules behind the viewer's ask composer.
 */
internal object AskDraft {
    /** Maximum number of visible lines in the composer. */
    const val MAX_LINES = 4

    /**
     * This blocks a second send while one is in flight, as well as whitespace-only text.
     */
    fun canSend(
        text: String,
        sending: Boolean,
    ): Boolean = !sending && text.isNotBlank()

    /**
     * The text is trimmed, so "  hi \n" sends "hi".
     */
    fun message(
        text: String,
        replyToMessageId: String? = null,
        requestId: String,
    ): SendRoomMessage =
        SendRoomMessage(
            text = text.trim(),
            replyToMessageId = replyToMessageId,
            clientRequestId = requestId,
        )
}
