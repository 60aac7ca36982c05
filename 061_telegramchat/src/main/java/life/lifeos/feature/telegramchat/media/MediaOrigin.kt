package life.lifeos.feature.telegramchat.media

/** Which message an attachment's bytes come from, so the loader need not know what a message is. */
data class MediaOrigin(
    val messageId: Long,

    /** The revision of the message the bytes belong to. */
    val revision: String?
)
