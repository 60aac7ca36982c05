package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind

/**
 * The name a piece of media is given when it leaves the application.
 *
 * Built from the kind and the message id, so the name tells a reader which
 * message the file came from.
 *
 * Pure and stateless.
 */
object MediaFileName {

    /**
     * The name for [media] on message [messageId], with [extension] (without
     * the dot) when one is known.
     *
     * A non-blank file name carried by the media wins over any of this.
     */
    fun of(media: TelegramMedia, messageId: Long, extension: String?): String {
        // The return leaves `of` itself, so a carried name is used as it is and the extension is
        // ignored.
        media.fileName?.let { if (it.isNotBlank()) return it }
        val stem = "${stemOf(media.kind)}-$messageId"
        // A Video on message 42 with "mp4" gives "video-42.mp4"; a null or blank extension gives
        // "video-42".
        return if (extension.isNullOrBlank()) stem else "$stem.$extension"
    }

    /**
     * RoundVideo shares the "video" stem; Document and every other kind fall to "file".
     */
    private fun stemOf(kind: TelegramMediaKind): String = when (kind) {
        TelegramMediaKind.Photo -> "photo"
        TelegramMediaKind.Video, TelegramMediaKind.RoundVideo -> "video"
        TelegramMediaKind.Animation -> "animation"
        TelegramMediaKind.Voice -> "voice"
        TelegramMediaKind.Audio -> "audio"
        TelegramMediaKind.Sticker -> "sticker"
        else -> "file"
    }
}
