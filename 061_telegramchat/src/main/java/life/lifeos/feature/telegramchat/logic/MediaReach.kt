/*
 * Classifies a Telegram media item as reachable whole by file key, as a ranged stream, or not at
 * all.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaStream

sealed interface MediaReach {

    data class Whole(
        val key: String,

        val bytes: Long?,
    ) : MediaReach

    data class Ranged(
        val stream: TelegramMediaStream,
    ) : MediaReach

    data object None : MediaReach

    companion object {

        // Prefers the whole file; falls back to a ranged stream only when streaming is allowed.
        fun of(media: TelegramMedia, streaming: Boolean): MediaReach {
            val file = media.file
            val stream = media.stream
            return when {
                // A file flagged too large is skipped, leaving only Ranged or None.
                file != null && !media.tooLarge -> Whole(file.key, media.size)
                // A zero-byte stream yields None even when streaming is allowed.
                streaming && stream != null && stream.bytes > 0L -> Ranged(stream)
                else -> None
            }
        }
    }
}
