package life.lifeos.core.artifacts

import java.time.DateTimeException
import java.time.LocalDate
import java.time.OffsetDateTime

import life.lifeos.core.contracts.UiNode

/**
 * Which values a field accepts: length and number form for an Input, the listed options
 * for a Select, and the node's own bounds for a DatePicker.
 */
object UiFieldRules {
    /** Length bound of a field that names no `maxLength`. */
    const val DEFAULT_MAX_LENGTH = 500

    const val MAX_LENGTH = 2_000

    fun limit(field: UiNode): Int {
        val requested = field.number("maxLength")
        // For example, maxLength 0 becomes 1, 5000 becomes 2000, and an absent value becomes 500.
        return (requested ?: DEFAULT_MAX_LENGTH).coerceIn(1, MAX_LENGTH)
    }

    /** Length bound of a Select value whose options are live. */
    const val LIVE_OPTION_MAX = 400

    fun accepts(field: UiNode, value: UiValue): Boolean {
        // Non-text values and empty text are always accepted.
        val text = (value as? UiValue.Text)?.text ?: return true
        if (text.isEmpty()) return true
        return when (field.type) {
            "Input" -> text.length <= limit(field) &&
                (field.string("kind") != "number" || text.matches(decimal))
            "Select" -> if (field.live?.containsKey("options") == true) {
                // Live options are unknown at check time, so only the length is bounded.
                text.length <= LIVE_OPTION_MAX
            } else {
                field.records("options").any { it["value"] == text }
            }
            // The node's own bounds are the frame; a value outside it is not a date.
            "DatePicker" -> dateFits(field, text)
            else -> true
        }
    }

    /**
     * Accepts "-3", "1,5" and "2.75". Rejects "+1", ".5" and "1e3".
     */
    private val decimal = "-?\\d+([.,]\\d+)?".toRegex()

    /** The node's own date, compared as a point in time, never lexically. */
    private fun dateFits(field: UiNode, text: String): Boolean {
        val timed = field.string("mode") == "datetime"
        val value = instant(text, timed) ?: return false
        // A min or max that does not parse drops that bound rather than refusing the value.
        val low = field.string("min")?.let { instant(it, timed) }
        val high = field.string("max")?.let { instant(it, timed) }
        // Both bounds are inclusive.
        return (low == null || value >= low) && (high == null || value <= high)
    }

    // Both forms reduce to one point in time in milliseconds. Everything outside the two
    // forms fails closed.
    private val date = "\\d{4}-\\d{2}-\\d{2}".toRegex()

    /**
     * Seconds and up to three fraction digits are optional. The offset is required.
     */
    private val stamp = (
        "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2}(\\.\\d{1,3})?)?" +
            "(Z|[+-]\\d{2}:\\d{2})"
        ).toRegex()

    private fun instant(value: String, timed: Boolean): Long? = try {
        when {
            timed && stamp.matches(value) -> OffsetDateTime.parse(value).toInstant().toEpochMilli()
            // A date becomes midnight UTC in milliseconds, e.g. 1970-01-02 gives 86_400_000.
            !timed && date.matches(value) -> LocalDate.parse(value).toEpochDay() * 86_400_000L
            else -> null
        }
        // Values that cannot be represented (month 13, 24:00) throw; they count as no date.
    } catch (error: DateTimeException) {
        null
    }
}
