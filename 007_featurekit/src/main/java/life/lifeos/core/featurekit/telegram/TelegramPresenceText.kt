package life.lifeos.core.featurekit.telegram

import java.time.Instant

import life.lifeos.core.contracts.TelegramPresence
import life.lifeos.core.contracts.TelegramPresenceStatus
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

/**
 * [TelegramPresence] → "online", "last seen today at …" or a coarse "last seen …" line: the
 * timestamp is parsed through [ServerDate] and rendered in the user's zone via [TimeFormat].
 */
data class TelegramPresenceText(
  /** The localized presence line. */
  val text: String,
  /** True only for [TelegramPresenceStatus.Online]. */
  val online: Boolean,
) {
  companion object {
    /**
     * Reads a resolved [presence]. Online short-circuits the rest: "online", no clock. A parseable
     * [TelegramPresence.seenAt] wins over the bucket words when present; otherwise the bucket words
     * ("last seen recently"/"within a week"/…) are the fallback. `null` when there is neither a
     * timestamp nor a known bucket.
     */
    fun of(presence: TelegramPresence, format: TimeFormat): TelegramPresenceText? {
      val localizer = format.localizer
      // Online is checked before the timestamp, so an online peer never shows a "last seen" time
      // even when seenAt is set.
      when (presence.status) {
        TelegramPresenceStatus.Online ->
          return TelegramPresenceText(
            localizer.text(StringKeys.telegramChatOnline),
            online = true,
          )
        else -> Unit
      }
      val seenRaw = presence.seenAt
      // An unparseable seenAt counts as missing and falls through to the bucket words.
      val seen = if (seenRaw != null) ServerDate.parse(seenRaw) else null
      // A valid timestamp beats the status bucket, so a Recently peer with seenAt still gets an
      // exact time.
      if (seen != null) return TelegramPresenceText(seenAt(seen, format), online = false)
      // Any other status with no usable timestamp yields null, and no presence line is shown.
      val key = when (presence.status) {
        TelegramPresenceStatus.Recently -> StringKeys.telegramChatSeenRecently
        TelegramPresenceStatus.WithinWeek -> StringKeys.telegramChatSeenWeek
        TelegramPresenceStatus.WithinMonth -> StringKeys.telegramChatSeenMonth
        TelegramPresenceStatus.LongAgo -> StringKeys.telegramChatSeenLongAgo
        else -> return null
      }
      return TelegramPresenceText(localizer.text(key), online = false)
    }

    private fun seenAt(seen: Instant, format: TimeFormat): String {
      val localizer = format.localizer
      val day = format.localDay(seen)
      val today = format.localDay(format.now)
      val time = format.clock(seen)
      return when (day) {
        today -> localizer.text(StringKeys.telegramChatSeenToday, mapOf("time" to time))
        // Compares calendar days, not elapsed hours: seen at 23:50 and read at 00:10 reads
        // "yesterday".
        today.minusDays(1) ->
          localizer.text(StringKeys.telegramChatSeenYesterday, mapOf("time" to time))
        else ->
          localizer.text(
            StringKeys.telegramChatSeenOn,
            mapOf("date" to format.numericDate(seen), "time" to time),
          )
      }
    }
  }
}
