package life.lifeos.feature.artifactviewer

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

/** The viewer's byline + caption, composed off the message being shown. */
data class MediaMessageLine(
    val byline: String?,
    val caption: String?,
) {
    companion object {
        val NONE = MediaMessageLine(byline = null, caption = null)

        fun of(message: RoomMessage?, format: TimeFormat): MediaMessageLine {
            if (message == null) return NONE
            val text = message.text.trim()
            // A deleted message keeps its byline but never shows a caption, even if text remains;
            // whitespace-only text also counts as no caption.
            val showCaption = text.isNotEmpty() && message.deletedAt == null
            return MediaMessageLine(
                byline = byline(message, format),
                caption = text.takeIf { showCaption },
            )
        }

        private fun byline(message: RoomMessage, format: TimeFormat): String? {
            // Without a parseable server timestamp the byline stays silent
            // instead of falling back to the phone's clock.
            val instant = ServerDate.parse(message.createdAt) ?: return null
            // Today and yesterday are measured from format.now rather than the system clock, so
            // every day comparison shares one source of time.
            val now = format.now
            // Today / yesterday / a dated day, judged in the viewer's time zone.
            val day = instant.atZone(format.timeZone).toLocalDate()
            val today = now.atZone(format.timeZone).toLocalDate()
            val fields = mapOf(
                "author" to message.author.displayName,
                "time" to format.clock(instant),
            )
            val localizer = format.localizer
            return when (day) {
                today -> localizer.text(StringKeys.nativeMediaViewerBylineToday, fields)
                // Only the calendar date in the viewer's zone counts, so 23:59 and 00:01 land on
                // different bylines.
                today.minusDays(1) -> localizer.text(StringKeys.nativeMediaViewerBylineYesterday, fields)
                else -> localizer.text(StringKeys.nativeMediaViewerBylineDate,
                    fields + ("date" to format.dayTitle(instant, now)))
            }
        }
    }
}
