/*
 * Checks calendar artifact rules in tests. JSON payloads are decoded the way the card loader does
 * and turned into event and day faces. Those faces are exported as .ics files and calendar
 * entries, or edited through a form whose check yields either field errors or an edit. An accepted
 * edit is sent as a draft into a room through fake navigation and services. The fixed time zone
 * matters because the form reads and writes local wall-clock time in it, so every expected time
 * below follows from its offset.
 */
package life.lifeos.feature.calendarartifact

import java.time.LocalDate
import java.time.ZoneId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.serialization.DeserializationStrategy
import life.lifeos.core.artifacts.StructuredPayload
import life.lifeos.core.contracts.CalendarDayArtifact
import life.lifeos.core.contracts.CalendarEventArtifact
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore

class CalendarRulesTest {
    /**
     * In April this zone is two hours ahead of UTC, so the fixture's 16:30Z start reads back as
     * 18:30 in the form.
     */
    private val zone = ZoneId.of("Europe/Berlin")

    /** The payload as the card's loader decodes it. */
    private fun <T> payload(serializer: DeserializationStrategy<T>, json: String): T =
        assertIs<StructuredPayload.Outcome.Decoded<T>>(StructuredPayload.decode(serializer, json.encodeToByteArray(), 1)).payload

    /**
     * The title holds a semicolon and the location a comma, so the export must escape both.
     * reminderMinutes 15 and the 16:30 to 17:00 span give the expected alarm and end values.
     */
    private val event = """{"title":"Dentist; checkup","startsAt":"2030-04-09T16:30:00Z","endsAt":"2030-04-09T17:00:00Z",
        "location":"Main St, 5","reminderMinutes":15,"attendees":[{"address":"ann@example.org","name":"Ann"}],"eventId":"e1"}"""

    /** A screen stack that records what was opened. */
    private class Screens(override var primaryRoute: Route?) : Navigator {
        /**
         * show appends to this list and also moves primaryRoute, which is how a second send can
         * tell that the room is already open.
         */
        val shown = mutableListOf<Route>()
        override fun show(route: Route, presentation: RoutePresentation) { shown += route; primaryRoute = route }
        override fun showMessage(messageId: String, roomId: String) = Unit
        override fun back() = Unit
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
    }

    private class Services(override val navigator: Navigator?) : CalendarServices {
        /**
         * begin is called on the account defaults before ComposerDrafts wraps them, so drafts are
         * written under one account from the start.
         */
        override val drafts = ComposerDrafts(AccountDefaults("app.example", Logger("test", MemoryLogSink()), MemoryKeyValueStore()).also { it.begin("account-1") })
        override val logger = Logger("test", MemoryLogSink())
        override val localizer = Localizer(CatalogLocale.En)
    }

    @Test
    fun anEventCardSharesAnIcsFileAndHandsTheEntryToTheCalendar() {
        // assertNotNull returns the face, so a fixture that the face rejects fails the test here.
        val face = assertNotNull(CalendarEventFace.of(payload(CalendarEventArtifact.serializer(), event)))
        assertTrue(face.added)
        // The second argument becomes the local part of the UID.
        val file = CalendarExports.file(face, "a1")
        // The file name keeps the raw title, while the SUMMARY line below escapes its semicolon.
        assertEquals("Dentist; checkup.ics", file.name)
        assertEquals("text/calendar", file.mime)
        // Lines are split on CRLF, the iCalendar line ending; a bare LF would leave one long line
        // and every membership check would fail.
        val lines = file.bytes.decodeToString().split("\r\n")
        assertTrue("UID:a1@artifact.example" in lines)
        // UTC instants are written in the basic format with a trailing Z.
        assertTrue("DTSTART:20300409T163000Z" in lines && "DTEND:20300409T170000Z" in lines)
        assertTrue("SUMMARY:Dentist\\; checkup" in lines && "LOCATION:Main St\\, 5" in lines)
        // TRIGGER is the reminder written as a negative duration: 15 minutes before the start.
        assertTrue("ATTENDEE;CN=\"Ann\":mailto:ann@example.org" in lines && "TRIGGER:-PT15M" in lines)
        val entry = CalendarExports.entry(face)
        // The entry's end is the payload's endsAt expressed in epoch milliseconds.
        assertEquals(java.time.Instant.parse("2030-04-09T17:00:00Z").toEpochMilli(), entry.endMillis)

        // A long line is folded at 75 octets and never splits a character.
        val folded = IcsCalendar.fold("SUMMARY:" + "é".repeat(80))
        // Each é is two UTF-8 bytes, so the line is 8 + 160 = 168 bytes and must be broken into
        // several lines. A break inside an é would fail the round trip below.
        assertTrue(folded.all { it.toByteArray().size <= 75 })
        // Continuation lines start with one space. Stripping that space and joining the lines
        // restores the text, which shows that no content byte is lost.
        assertEquals("SUMMARY:" + "é".repeat(80), folded.joinToString("") { it.removePrefix(" ") })
    }

    @Test
    fun aDayAgendaListsItsEventsAndRefusesABrokenDay() {
        // The second event is all-day, with a date-only start and end.
        val day = assertNotNull(CalendarDayFace.of(payload(CalendarDayArtifact.serializer(), """{"date":"2030-04-09","calendar":"Work",
            "events":[{"title":"Standup","startsAt":"2030-04-09T08:00:00Z"},{"title":"Trip","startsAt":"2030-04-09","endsAt":"2030-04-12","allDay":true}]}""")))
        assertEquals(listOf("Standup", "Trip"), day.events.map { it.title })
        // The all-day end stays as given, 12 April, and is not shifted.
        assertEquals(EventTime.AllDay(LocalDate.of(2030, 4, 9), LocalDate.of(2030, 4, 12)), day.events[1].time)
        val ics = CalendarExports.dayFile(day, "d").bytes.decodeToString()
        // Each UID in the day file is the artifact id plus the event's 1-based position. The
        // all-day end is written as a DATE value.
        assertTrue("UID:d-1@" in ics && "UID:d-2@" in ics && "DTEND;VALUE=DATE:20300412" in ics)
        // The day file is named after the date, not after any title.
        assertEquals("2030-04-09.ics", CalendarExports.dayFile(day, "d").name)

        // 30 February is not a date, so the day is refused even though it has no events.
        assertNull(CalendarDayFace.of(CalendarDayArtifact(date = "2030-02-30", events = emptyList())))
        // One event ending before it starts drops the whole day; a blank title drops the event.
        assertNull(CalendarDayFace.of(payload(CalendarDayArtifact.serializer(), """{"date":"2030-04-09",
            "events":[{"title":"Late","startsAt":"2030-04-09T10:00:00Z","endsAt":"2030-04-09T09:00:00Z"}]}""")))
        // A title made only of whitespace counts as blank.
        assertNull(CalendarEventFace.of(CalendarEventArtifact(title = " ", startsAt = "2030-04-09T10:00:00Z")))
    }

    @Test
    fun anEditedEventBecomesADraftInTheRoomAndOpensIt() {
        val face = assertNotNull(CalendarEventFace.of(payload(CalendarEventArtifact.serializer(), event)))
        // Worked example: 16:30Z to 17:00Z becomes date 2030-04-09, time 18:30 and a duration of
        // 30 minutes. The location is kept and all-day is false.
        val form = EventForm.of(face, zone)
        assertEquals(EventForm("Dentist; checkup", "2030-04-09", "18:30", "30", "Main St, 5", "", false), form)
        // Changing the time to 19:00 and the duration to 90 gives 19:00 to 20:30 local time.
        val edit = assertIs<FormCheck.Accepted>(EventForms.check(form.copy(time = "19:00", duration = "90"), zone)).edit
        assertEquals(EditedTime.Timed(java.time.ZonedDateTime.of(2030, 4, 9, 19, 0, 0, 0, zone), java.time.ZonedDateTime.of(2030, 4, 9, 20, 30, 0, 0, zone)), edit.time)

        val screens = Screens(null)
        val services = Services(screens)
        // A null result means the draft was written and no message key is returned.
        assertNull(EventEditSender(services).send("r1", face.title, edit))
        val draft = services.drafts.text("r1")
        assertTrue(draft.startsWith("Please change this event:\nDentist; checkup"))
        // Times in the draft carry the zone offset, +02:00 here.
        assertTrue("Start time: 2030-04-09T19:00+02:00" in draft && "End: 2030-04-09T20:30+02:00" in draft)
        assertEquals(listOf<Route>(ConversationRoute("r1")), screens.shown)
        // Already in the room: the draft grows and nothing more is opened.
        assertNull(EventEditSender(services).send("r1", face.title, edit))
        // Because show set primaryRoute to the room, the second send finds the room already open.
        assertEquals(1, screens.shown.size)
        // A draft past the composer's limit is refused and nothing is opened.
        services.drafts.write("x".repeat(16000), "r2")
        // The refusal comes back as a string key for the caller to show.
        assertEquals(StringKeys.conversationTaskProposalDraftUnavailable, EventEditSender(services).send("r2", face.title, edit))
        assertEquals(1, screens.shown.size)
    }

    @Test
    fun theEditorRefusesEachBadFieldAndAllDaySpansAreInclusive() {
        val refused = assertIs<FormCheck.Refused>(EventForms.check(EventForm(" ", "2030-02-30", "25:00", "90m", "", "", false), zone))
        assertEquals(listOf(EventField.Title, EventField.Date, EventField.Time, EventField.Duration), refused.errors.keys.toList())
        assertIs<FormCheck.Refused>(EventForms.check(EventForm("A", "2030-04-09", "10:00", "0", "", "", false), zone))
        // All-day forms ignore the time and duration text.
        val allDay = assertIs<FormCheck.Accepted>(EventForms.check(EventForm("Trip", "2030-04-09", "junk", "junk", "", "", true, span = 3), zone))
        assertEquals(EditedTime.AllDay(LocalDate.of(2030, 4, 9), LocalDate.of(2030, 4, 11)), allDay.edit.time)
        // A timed event without an end keeps a blank duration, read back as no end.
        val open = assertIs<FormCheck.Accepted>(EventForms.check(EventForm("A", "2030-04-09", "9:05", "", "", "", false), zone))
        assertNull(assertIs<EditedTime.Timed>(open.edit.time).end)
    }
}
