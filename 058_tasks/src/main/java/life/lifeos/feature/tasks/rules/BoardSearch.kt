package life.lifeos.feature.tasks.rules

import java.text.Normalizer
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import life.lifeos.core.format.Utf16Limit

/**
 * The free-text search discipline. Field text is capped in UTF-16 code
 * units; the search term is the capped text, trimmed and put into
 * Normalized Form C.
 *
 * A two-character floor applies to the term, not to the displayed text
 * ([term] drops shorter terms to the empty identity a blank field has).
 */
object BoardSearch {
    /** The keystroke quiet period before a search is sent. */
    val DELAY: Duration = 300.toDuration(DurationUnit.MILLISECONDS)

    /** Lowest searchable term, measured after trimming and NFC. */
    const val MINIMUM_LENGTH = 2

    /** UTF-16 cap on the field text ([Utf16Limit.clamp]). */
    const val MAXIMUM_LENGTH = 200

    /** The bounded text a field may hold. */
    fun limited(input: String): String =
        Utf16Limit.clamp(input, MAXIMUM_LENGTH)

    /**
     * The criteria term for a field value: capped, trimmed, normalized
     * to NFC, then held to [MINIMUM_LENGTH] code units — shorter (blank
     * included) is the empty identity, i.e. the no-search list a cleared
     * field shows. The display value stays [limited], never this.
     */
    fun term(input: String): String =
        Normalizer.normalize(limited(input).trim(), Normalizer.Form.NFC)
            .takeIf { it.length >= MINIMUM_LENGTH }.orEmpty()
}
