package life.lifeos.core.artifacts

import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.math.floor
import kotlin.math.roundToLong

internal object SerialDates {
    /**
     * Serial 1.5 maps to 1899-12-31 plus 43 200 s, which renders as "1899-12-31 12:00".
     */
    private val epoch1900: LocalDate = LocalDate.of(1899, 12, 30)
    private val epoch1904: LocalDate = LocalDate.of(1904, 1, 1)
    private const val SECONDS_PER_DAY = 86_400
    private const val MAX_SERIAL = 2_958_465.0

    /**
     * Renders a spreadsheet date serial as text, or null when it is out of range.
     *
     * Times carry no date and whole dates carry no time.
     */
    fun text(serial: Double, date1904: Boolean): String? {
        // Negative serials, and serials above MAX_SERIAL, give null.
        if (serial < 0 || serial > MAX_SERIAL) return null
        val days = floor(serial).toLong()
        val seconds = ((serial - days) * SECONDS_PER_DAY).roundToLong()
        val moment = (if (date1904) epoch1904 else epoch1900)
            .atStartOfDay()
            .plusDays(days)
            .plusSeconds(seconds)
        // Seconds are dropped, so only hours and minutes are shown.
        val time = moment.hour.toString().padStart(2, '0') + ":" +
            moment.minute.toString().padStart(2, '0')
        return when {
            // This is checked first, so serial 0 renders as the epoch date, not "00:00".
            seconds == 0L -> moment.toLocalDate().toString()
            days == 0L -> time
            else -> "${moment.toLocalDate()} $time"
        }
    }
}
