package life.lifeos.core.format

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * A small thread-safe cache of [DateTimeFormatter]s keyed by pattern + locale tag.
 *
 * Cached formatters are immutable and safe to share.
 */
public object TimeFormatters {
    private val cache = ConcurrentHashMap<Pair<String, String>, DateTimeFormatter>()

    /** A formatter for [pattern] under [locale], built once and reused. */
    public fun formatter(pattern: String, locale: Locale): DateTimeFormatter {
        // Keyed by language tag, so equal locales share one entry. Entries are never evicted.
        val key = pattern to locale.toLanguageTag()
        return cache[key] ?: run {
            val built = DateTimeFormatter.ofPattern(pattern, locale)
            // If two threads build at once, putIfAbsent keeps the first, and every caller returns
            // that stored instance.
            cache.putIfAbsent(key, built) ?: built
        }
    }

    /** Render [moment] with [pattern] under [locale]. */
    public fun render(pattern: String, locale: Locale, moment: ZonedDateTime): String =
        formatter(pattern, locale).format(moment)
}
