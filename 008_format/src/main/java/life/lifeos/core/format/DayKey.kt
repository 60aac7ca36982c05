package life.lifeos.core.format

/** The calendar-day bucket key for a server timestamp. */
fun TimeFormat.dayKey(createdAt: String): String {
    // Unparseable input keeps its first ten characters as the key, without zone conversion.
    val d = ServerDate.parse(createdAt) ?: return createdAt.take(10)
    // The calendar-day bucket key: a plain YYYY-MM-DD.
    return d.atZone(timeZone).toLocalDate().toString()
}

/** The localized clock time for a server timestamp, or `null` when it can't be parsed. */
fun TimeFormat.clock(createdAt: String): String? = ServerDate.parse(createdAt)?.let { clock(it) }
