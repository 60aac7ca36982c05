package life.lifeos.feature.telegramchat.media

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import life.lifeos.core.contracts.TelegramLocation
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * How attachments are presented: durations, sizes, units, geometry, percentages, links, and which messages
 * belong in the media browser.
 */
object MediaFormat {

    /** The bar count a long waveform is drawn down to. */
    const val WAVE_BARS = 40

    /** The tallest a waveform bar can read. */
    const val WAVE_LOUDEST = 31

    /** The narrowest aspect a picture is allowed to render at. */
    private const val NARROWEST = 0.6f

    /** The widest aspect a picture is allowed to render at. */
    private const val WIDEST = 2f

    /**
     * Sizes are binary, so a "kilobyte" here is 1024 bytes.
     */
    private const val KILO = 1024L

    /** The units a 'size' line can use, descending, so the largest one that fits is the honest one to show. */
    private val SIZE_UNITS: List<Pair<Long, StringKey>> = listOf(
        KILO * KILO * KILO to StringKeys.telegramChatFileGigabytes,
        KILO * KILO to StringKeys.telegramChatFileMegabytes,
        KILO to StringKeys.telegramChatFileKilobytes,
    )

    /** The most pictures an album draws. */
    const val ALBUM_TILES = 6

    /** _w/h_ of a picture, clamped, so a malformed size cannot draw an empty or an enormous square. */
    fun aspect(media: TelegramMedia): Float {
        val w = media.width
        val h = media.height
        // A missing, zero or negative side draws a square rather than dividing by zero.
        if (w == null || h == null || w <= 0L || h <= 0L) return 1f
        // 4000×1000 gives 4, which is clamped to 2.
        return (w.toFloat() / h.toFloat()).coerceIn(NARROWEST, WIDEST)
    }

    /** _seconds_ as minutes:seconds, clock-stamped for audio and video. */
    fun clock(seconds: Double?): String {
        if (seconds == null || !seconds.isFinite()) return "0:00"
        // Negative times read 0:00. 125.6 s rounds to 126, giving "2:06". Minutes never roll into
        // hours, so 3700 s gives "61:40".
        val total = seconds.coerceAtLeast(0.0).roundToInt()
        val minutes = total / SECONDS_IN_MINUTE
        val rest = (total % SECONDS_IN_MINUTE).toString().padStart(2, '0')
        return "$minutes:$rest"
    }

    /** _bytes_ with a unit, or null when the source never told us. */
    fun fileSize(bytes: Long?, localizer: Localizer): String? {
        if (bytes == null) return null
        val locale = Locale.forLanguageTag(localizer.locale.rawValue)
        // Under 1024 bytes, or negative, no unit matches and the whole byte count is shown. 1536
        // bytes gives "1.5" with the kilobyte key.
        val (unit, key) = SIZE_UNITS.firstOrNull { bytes >= it.first } ?: return localizer.text(
            StringKeys.telegramChatFileBytes,
            mapOf("size" to number(bytes.toDouble(), locale, fraction = 0))
        )
        return localizer.text(
            key,
            mapOf("size" to number(bytes.toDouble() / unit, locale, fraction = 1))
        )
    }

    /**
     * _sent_ against _total_ in the same unit, so the two numbers read alike rather than swapping units
     * under the reader as the numbers climb.
     */
    fun uploadProgress(sent: Long, total: Long, localizer: Localizer): String {
        val locale = Locale.forLanguageTag(localizer.locale.rawValue)
        // The unit is picked from total alone, so 512 KiB sent of 2 MiB reads "0.5" next to the
        // total's "2".
        val unit = SIZE_UNITS.firstOrNull { total >= it.first }?.first ?: 1L
        val done = number(
            sent.coerceIn(0, total).toDouble() / unit,
            locale,
            fraction = if (unit == 1L) 0 else 1
        )
        return localizer.text(
            StringKeys.telegramComposeUploadProgress,
            mapOf(
                "sent" to done,
                "total" to fileSize(total, localizer).orEmpty()
            )
        )
    }

    /**
     * The bars drawn for a waveform: a missing one is [WAVE_BARS] silent bars, a longer one is drawn down to
     * [WAVE_BARS] bars by the loudest value of each slice.
     */
    fun waveBars(waveform: List<Long>?): List<Int> {
        if (waveform.isNullOrEmpty()) return List(WAVE_BARS) { 0 }
        val step = waveform.size.toFloat() / WAVE_BARS
        // Forty or fewer samples are drawn one bar each, so fewer than WAVE_BARS bars come back.
        if (step <= 1f) return waveform.map { it.toInt().coerceIn(0, WAVE_LOUDEST) }
        return List(WAVE_BARS) { bar ->
            val from = (bar * step).toInt()
            // With 100 samples the step is 2.5, so bar 0 takes indices 0–1 and bar 1 takes 2–4.
            // from + 1 keeps every slice non-empty, so max() cannot throw.
            val to = max(from + 1, ((bar + 1) * step).toInt())
            waveform.subList(from, min(to, waveform.size)).max().toInt()
                .coerceIn(0, WAVE_LOUDEST)
        }
    }

    /** The share of [total] that [voters] is, for the bar each option is drawn against. */
    fun pollShare(voters: Long, total: Long): Int =
        if (total <= 0L) 0 else (voters.toDouble() / total * PERCENT).roundToInt()

    /** The coordinates as a pasteable pair, not localized, because they are numbers. */
    fun coordinates(location: TelegramLocation): String =
        String.format(Locale.ROOT, "%.5f, %.5f", location.latitude, location.longitude)

    /** A map page for the spot. */
    fun mapLink(location: TelegramLocation): String =
        "https://www.openstreetmap.org/?mlat=${location.latitude}" +
            "&mlon=${location.longitude}#map=16/${location.latitude}/${location.longitude}"

    /**
     * The link that opens the message in Telegram itself: a public link by username, otherwise one by the
     * chat's id.
     */
    fun messageLink(peerKey: String, username: String?, messageId: Long): String {
        if (!username.isNullOrBlank()) return "https://t.me/$username/$messageId"
        // The key splits at its first '-'. A key with no '-' leaves kind and id both as the whole
        // key.
        val kind = peerKey.substringBefore('-')
        val id = peerKey.substringAfter('-')
        // Channels open through a t.me/c link; users and other chats through a tg:// link by their id.
        if (kind == "channel") return "https://t.me/c/$id/$messageId"
        val host = if (kind == "user") "user_id" else "chat_id"
        return "tg://openmessage?$host=$id&message_id=$messageId"
    }

    /** Whether the message belongs in the media browser, by kind rather than by anything the sender wrote. */
    fun isVisual(media: TelegramMedia?): Boolean = when (media?.kind) {
        TelegramMediaKind.Photo, TelegramMediaKind.Video, TelegramMediaKind.Animation -> true
        else -> false
    }

    /** Whether a url can be opened in a browser. */
    fun isWebLink(url: String): Boolean =
        url.startsWith("https://") || url.startsWith("http://")

    /** How many pictures an album draws, at most [ALBUM_TILES]. */
    fun albumTiles(count: Int): Int = count.coerceAtMost(ALBUM_TILES)

    private fun number(value: Double, locale: Locale, fraction: Int): String {
        val format = NumberFormat.getNumberInstance(locale)
        // This only caps the digits, so 2.0 shows as "2". Grouping follows the locale.
        format.maximumFractionDigits = fraction
        return format.format(value)
    }

    /** A percentage displays whole. */
    private const val PERCENT = 100

    private const val SECONDS_IN_MINUTE = 60
}
