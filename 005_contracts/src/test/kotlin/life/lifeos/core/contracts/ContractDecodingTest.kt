/*
 * Exercises how the lenient contractJson and strictContractJson read and write contract types:
 * tagged unions with an Unknown fallback, open enums, room pages with defaults, defaults left off
 * the wire, and dropping bad list elements. Each test decodes literal JSON and compares it with
 * built values or with re-encoded strings. The degradation check swaps the shared
 * ContractDiagnostics.onDegraded hook and sets a no-op back in finally. That hook is global state,
 * so a failing assertion still leaves later tests with a quiet hook.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ContractDecodingTest {

    /**
     * Decodes through the lenient contractJson, the same instance the union's Unknown fallback is
     * tested with.
     */
    private fun state(json: String) = contractJson.decodeFromString(AgentDraftState.serializer(), json)

    @Test
    fun `a union reads its known kinds and keeps an unknown kind verbatim`() {
        assertEquals(AgentDraftState.Proposed, state("""{"state":"proposed"}"""))
        assertEquals(AgentDraftStateCreated("a1", "r1"), state("""{"state":"created","agentId":"a1","roomId":"r1"}"""))
        // The expected string fixes the written order: agentId, roomId, then the state tag.
        assertEquals("""{"agentId":"a1","roomId":"r1","state":"created"}""",
            contractJson.encodeToString(AgentDraftState.serializer(), AgentDraftStateCreated("a1", "r1")))
        assertEquals("""{"state":"superseded"}""", contractJson.encodeToString(AgentDraftState.serializer(), AgentDraftState.Superseded))

        // The extra "by" key and the unknown tag must both survive the round trip, so re-encoding
        // gives back the exact input text.
        val future = """{"state":"archived","by":"x"}"""
        val unknown = assertIs<AgentDraftState.Unknown>(state(future))
        assertEquals(future, contractJson.encodeToString(AgentDraftState.serializer(), unknown))
        // A known kind whose payload does not read degrades to Unknown and is reported.
        val reports = mutableListOf<String>()
        // Collects each report as "subject/tag" so the assertion after the try block can check
        // both parts at once.
        ContractDiagnostics.onDegraded = { subject, tag, _ -> reports += "$subject/$tag" }
        try {
            // "created" without agentId and roomId cannot be read as a created payload, so the
            // decoder falls back to Unknown and reports it.
            assertIs<AgentDraftState.Unknown>(state("""{"state":"created"}"""))
        } finally {
            ContractDiagnostics.onDegraded = { _, _, _ -> }
        }
        // The subject is the union's serial name and the tag is the kind that failed; exactly one
        // report is expected.
        assertEquals(listOf("life.lifeos.AgentDraftState/created"), reports)
    }

    @Test
    fun `an open enum keeps an unknown value and writes it back`() {
        // "circle" matches no known kind, so it is kept as Unknown with its raw text, and encoding
        // writes that text back.
        val kind = contractJson.decodeFromString(RoomInfoKind.serializer(), "\"circle\"")
        assertEquals(RoomInfoKind.Unknown("circle"), kind)
        assertEquals("\"circle\"", contractJson.encodeToString(RoomInfoKind.serializer(), kind))
        assertEquals(RoomInfoKind.Direct, contractJson.decodeFromString(RoomInfoKind.serializer(), "\"direct\""))
    }

    @Test
    fun `a room list page reads entries with defaults for absent fields and ignores unknown keys`() {
        // r1 leaves out unreadCount, lastMessage and replyExpectation and adds an unknown
        // addedLater key; r2 carries an avatar kind that no reader knows.
        val page = contractJson.decodeFromString(
            RoomList.serializer(),
            """{"rooms":[
                {"id":"r1","title":"Team","purpose":"group","kind":"group","avatar":{"kind":"saved"},
                 "lastActivityAt":"2024-05-01T10:00:00Z","addedLater":true},
                {"id":"r2","title":"Ann","purpose":"direct","kind":"direct","avatar":{"kind":"initials-v2"},
                 "lastActivityAt":"2024-05-02T10:00:00Z","unreadCount":3,"hasAgent":true,
                 "replyExpectation":{"pendingCount":1,"rulesVersion":"1","state":"pending",
                   "source":{"id":"m1","kind":"message","ruleId":"r"}}}
            ],"nextBefore":"c2"}""",
        )
        assertEquals("c2", page.nextBefore)
        val (team, ann) = page.rooms
        assertEquals(RoomInfoPurpose.Group, team.purpose)
        assertEquals(RoomAvatarPresentation.Saved, team.avatar)
        // Absent fields take their defaults: unreadCount 0, lastMessage null, and needsReply false
        // without a replyExpectation.
        assertEquals(0L, team.unreadCount)
        assertNull(team.lastMessage)
        assertFalse(team.needsReply)
        assertIs<RoomAvatarPresentation.Unknown>(ann.avatar)
        assertEquals(3L, ann.unreadCount)
        assertTrue(ann.needsReply)
        // cleared() resets the unread count to 0 whatever it was, here from 3.
        assertEquals(0L, ann.cleared().unreadCount)
        // A required field stays required.
        assertFailsWith<SerializationException> {
            // r3 has only an id, so the missing required fields fail the whole page instead of
            // taking defaults.
            contractJson.decodeFromString(RoomList.serializer(), """{"rooms":[{"id":"r3"}]}""")
        }
    }

    @Test
    fun `defaults are left out of the wire unless marked, and a bad list element is dropped only leniently`() {
        // Only addedAt, displayName and id are passed, yet alias and handle are written, so those
        // two go out even at their defaults.
        val written = contractJson.encodeToJsonElement(ContactSummary.serializer(), ContactSummary(addedAt = "t", displayName = "A", id = "p")).jsonObject
        assertEquals(setOf("addedAt", "alias", "displayName", "handle", "id"), written.keys)

        val poll = """{"answers":[{"chosen":false,"correct":false,"text":"yes","voters":2},{"text":"broken"}],
            "closed":false,"question":"q","quiz":false,"resultsVisible":true,"voters":2}"""
        // The second answer lacks chosen, correct and voters; the lenient reader drops it and
        // keeps only "yes", while the strict one rejects the whole poll.
        assertEquals(listOf("yes"), contractJson.decodeFromString(TelegramPoll.serializer(), poll).answers.map { it.text })
        assertFailsWith<SerializationException> { strictContractJson.decodeFromString(TelegramPoll.serializer(), poll) }
    }
}
