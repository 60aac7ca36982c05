package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.ranges.ClosedRange

/**
 * What one date/time tap opens. [parts] selects which parts are picked:
 * date and time, date only, or time only.
 * [days], when set, confines day selection to that inclusive range.
 */
@Immutable
data class DateTimeRequest(
    val title: String,
    val initial: LocalDateTime,
    val testId: String,
    val parts: DateTimeParts = DateTimeParts.DateAndTime,
    val days: ClosedRange<LocalDate>? = null,
)
