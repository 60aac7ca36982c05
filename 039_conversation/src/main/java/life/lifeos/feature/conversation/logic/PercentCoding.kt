package life.lifeos.feature.conversation.logic

import java.net.URLDecoder

internal object PercentCoding {
    /** Percent-decodes `value` as UTF-8. A malformed escape yields `null`;
     *  `+` is kept literally rather than read as a space. */
    fun decode(value: String): String? = try {
        // URLDecoder reads `+` as a space, so escaping it to `%2B` first keeps it; "a+b" decodes
        // to "a+b".
        URLDecoder.decode(value.replace("+", "%2B"), Charsets.UTF_8.name())
    } catch (_: IllegalArgumentException) {
        null
    }

    /** Query items in their original order, percent-decoded, falling back to
     *  the raw text where decoding fails. Duplicates are kept as separate
     *  entries; an item without `=` has a `null` value. */
    fun queryItems(rawQuery: String?): List<Pair<String, String?>> {
        if (rawQuery.isNullOrEmpty()) return emptyList()
        return rawQuery.split("&").map { item ->
            val name = item.substringBefore("=")
            // Splits at the first `=` only: "k=a=b" gives "a=b", and "k=" gives an empty string,
            // not null.
            val value = if (item.contains("=")) item.substringAfter("=") else null
            (decode(name) ?: name) to value?.let { decode(it) ?: it }
        }
    }
}
