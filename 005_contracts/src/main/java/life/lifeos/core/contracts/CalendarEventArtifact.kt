package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The structured calendar-event artifact. */
@Serializable
data class CalendarEventArtifact(
    @SerialName("allDay") val allDay: Boolean? = null,
    @SerialName("attendees")
    @Serializable(with = TolerantListSerializer::class)
    val attendees: List<MailAddress>? = null,
    @SerialName("calendar") val calendar: String? = null,
    @SerialName("endsAt") val endsAt: String? = null,
    @SerialName("eventId") val eventId: String? = null,
    @SerialName("location") val location: String? = null,
    @SerialName("reminderMinutes") val reminderMinutes: Long? = null,
    @SerialName("schemaVersion") @EncodeDefault val schemaVersion: Long = 1,
    @SerialName("startsAt") val startsAt: String,
    @SerialName("title") val title: String,
    @SerialName("tone")
    @Serializable(with = CalendarEventToneSerializer::class)
    val tone: CalendarEventTone? = null,
)
