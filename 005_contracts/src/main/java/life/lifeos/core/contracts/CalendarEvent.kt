/*
 * Holds one calendar event as a kotlinx.serialization data class whose JSON keys match the
 * property names; attendees and tone go through their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only startsAt and title lack defaults, so decoding fails when either key is absent; every other
 * field falls back to null.
 */
@Serializable
data class CalendarEvent(
    @SerialName("allDay")
    val allDay: Boolean? = null,
    // Attendee list is decoded leniently by the tolerant list serializer.
    @SerialName("attendees")
    @Serializable(with = TolerantListSerializer::class)
    val attendees: List<MailAddress>? = null,
    @SerialName("endsAt")
    val endsAt: String? = null,
    @SerialName("eventId")
    val eventId: String? = null,
    @SerialName("location")
    val location: String? = null,
    @SerialName("reminderMinutes")
    val reminderMinutes: Long? = null,
    @SerialName("startsAt")
    val startsAt: String,
    @SerialName("title")
    val title: String,
    @SerialName("tone")
    @Serializable(with = CalendarEventToneSerializer::class)
    val tone: CalendarEventTone? = null
)
