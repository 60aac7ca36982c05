package life.lifeos.feature.conversation.message

import life.lifeos.core.artifacts.MessageSiteContent
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.feature.conversation.logic.MessageContent

/** The kinds of renderable parts on one message. */
internal class MessageParts(
    val content: MessageContent,
    val site: MessageSiteContent?,
    val attachments: List<RoomArtifact>,
    /** Whether the text is a caption shown under the media rather than above it. */
    val captionBelow: Boolean,
)
