package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessage

/**
 * The rules around "send this to life OS": what can be imported, which media
 * kinds carry a file, and which rooms can receive the import.
 *
 * - **A message is importable when it IS a message**: there is content, and
 *   nothing blocks it. A protected message is never imported, and neither is
 *   a service event.
 * - **Only writable rooms count as targets**: a room that is known not to
 *   accept posts is left out.
 *
 * Pure and stateless: everything arrives as an argument.
 */
object ImportRules {

    /** Kinds that carry a file rather than words. */
    private val FILE_KINDS = setOf(
        TelegramMediaKind.Photo, TelegramMediaKind.Video,
        TelegramMediaKind.RoundVideo, TelegramMediaKind.Voice,
        TelegramMediaKind.Audio, TelegramMediaKind.Document,
        TelegramMediaKind.Sticker, TelegramMediaKind.Animation,
    )

    /**
     * Whether these messages can be sent to life OS as they are.
     *
     * Every message must be neither protected nor a service event, and at
     * least one must have text or media.
     */
    fun importable(messages: List<TelegramMessage>): Boolean =
        messages.isNotEmpty() &&
            messages.all { !it.protected && it.service == null } &&
            messages.any { it.text.isNotEmpty() || it.media != null }

    /** Whether sending this kind means bringing a file down rather than handing on words. */
    fun carriesFile(kind: TelegramMediaKind?): Boolean = kind in FILE_KINDS

    /**
     * The chats that can receive the import.
     *
     * The main room first, then the others, keeping the order each group
     * already had. A room whose [RoomEntry.canPost] is `false` is not offered
     * at all. A non-blank query keeps only rooms whose title contains it,
     * ignoring case, so an empty result is an empty list rather than everything.
     */
    fun targets(rooms: List<RoomEntry>, query: String = ""): List<RoomEntry> {
        // Only a known `false` drops a room; a null canPost, meaning unknown, keeps it on offer.
        val writable = rooms.filter { it.canPost != false }
        // Trimmed so a query of only spaces counts as empty and shows every writable room.
        val needle = query.trim()
        // Each room lands in exactly one of the two groups, so none is lost or repeated, and
        // filter keeps each group's own order.
        val main = writable.filter { it.purpose == RoomInfoPurpose.Main }
        val others = writable.filter { it.purpose != RoomInfoPurpose.Main }
        val ordered = main + others
        // The query is applied after ordering, so a matching main room still comes first.
        return if (needle.isEmpty()) ordered
        else ordered.filter { it.title.contains(needle, ignoreCase = true) }
    }
}
