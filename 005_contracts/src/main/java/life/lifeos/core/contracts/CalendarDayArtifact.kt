package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single calendar-day extract.
 * Shape: `{ date, calendar?, events: [CalendarEvent], schemaVersion }`.
 */
@Serializable
data class CalendarDayArtifact(
    @SerialName("calendar") val calendar: String? = null,
    @SerialName("date") val date: String,
    @SerialName("events") @Serializable(with = TolerantListSerializer::class) val events: List<CalendarEvent>,
    @SerialName("schemaVersion") @EncodeDefault val schemaVersion: Long = 1,
)
