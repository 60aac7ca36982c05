/*
 * Drives the people feature's card and chat models against an in-memory server that keeps person,
 * contact, block and chat-preference state between calls, so each write shows up in the next read.
 * CardServices and ChatServices bind the models to that server, a shared logger, an unconfined
 * scope and a clock fixed at one instant. Every request is added to the server's call log before
 * any refusal is thrown, so tests can check both what was sent and that nothing was sent. The
 * scope is cancelled after each test, which ends waits on the idle sleeper and any work the models
 * launched on it.
 */
package life.lifeos.feature.people

import java.nio.file.Files
import java.time.Instant
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.ContactList
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.PersonBlock
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.contracts.PersonFaceRecognition
import life.lifeos.core.contracts.PersonFaceRecognitionStatus
import life.lifeos.core.contracts.ReplaceContactAliasInput
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.SavedContact
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.Notices
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.featurekit.people.PersonBlocks
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.DirectChatPreferences
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SnapshotCache
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.core.sync.TimelineDirectory

/**
 * Each test builds its own Server, so no contact, block or chat state carries from one test to the
 * next.
 */
class PeopleRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * Unconfined runs launched coroutines at once in the caller's thread until they suspend, and
     * the fake server never suspends inside send, so work launched by the models generally
     * finishes before the launching call returns; SupervisorJob keeps one failed child from
     * cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * A sleeper that never wakes: any delay or retry wait in the models parks until its coroutine
     * is cancelled, so no timed loop runs during a test.
     */
    private val idle = Sleeper { _ -> awaitCancellation() }
    /**
     * One fixed instant, shared by ChatServices and the muted(now) assertions, so the models and
     * the checks judge mute state at the same moment.
     */
    private val now = Instant.parse("2025-06-01T12:00:00Z")

    @AfterTest
    fun stop() = scope.cancel()

    /** The person, contact, block and chat-preference endpoints: what one call writes, the next reads. */
    private class Server : ApiClient {
        // Starts as a non-contact with face recognition off; the contact routes flip inContacts,
        // so a later GET of the person reflects adds and removals.
        var person = PersonDetail(
            displayName = "Bob", handle = "bob", id = "p-bob", inContacts = false, isSelf = false,
            faceRecognition = PersonFaceRecognition(status = PersonFaceRecognitionStatus.Off),
        )
        // Null means no contact, and GET /contacts then returns an empty list.
        var contact: ContactSummary? = null
        // Null until a room preference write stores a value; GET chat-preferences wraps whatever
        // is here, null included.
        var chat: RoomPreferences? = null
        // One entry per request, "METHOD path", followed by the JSON body text when there is one.
        val calls = mutableListOf<String>()
        // When set, every later call fails with a 409 that carries this code and never retries,
        // before any state changes.
        var refusal: String? = null

        // The when yields values of several types, so the cast to the caller's Response is
        // unchecked and each route must return the type its endpoint declares.
        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            // Only JSON bodies are read as text; any other body gives null and is left off the log
            // line.
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            calls += listOfNotNull(call, body).joinToString(" ")
            // Thrown after logging, so a refused call still appears in calls.
            refusal?.let { throw ApiError.Failure(ApiFailure(it, emptyMap(), FailureRetry.Never, 409)) }
            return when (call) {
                "GET /people/p-bob" -> person
                "GET /contacts" -> ContactList(listOfNotNull(contact))
                "POST /contacts" -> {
                    // Fails the test if the add request names any other person.
                    assertEquals("p-bob", contractJson.decodeFromString(AddContactInput.serializer(), body!!).personId)
                    person = person.copy(inContacts = true)
                    SavedContact(ContactSummary(addedAt = "2025-06-01T12:00:00Z", displayName = "Bob", handle = "bob", id = "p-bob").also { contact = it })
                }
                "DELETE /contacts/p-bob" -> NoContent.also { contact = null; person = person.copy(inContacts = false) }
                "PUT /contacts/p-bob/alias" -> SavedContact(contact!!.copy(alias = contractJson.decodeFromString(ReplaceContactAliasInput.serializer(), body!!).alias).also { contact = it })
                "PUT /contacts/p-bob/face-recognition" -> PersonFaceRecognition(status = PersonFaceRecognitionStatus.Granted)
                "PUT /people/p-bob/block" -> PersonBlock(blockedAt = "2025-06-01T12:00:00Z", personId = "p-bob")
                "DELETE /people/p-bob/block" -> NoContent
                "GET /people/p-bob/chat-preferences" -> DirectChatPreferences(chat)
                "PUT /rooms/dm-1/preferences" -> {
                    // Read as a loose JSON object so that an absent key can be told apart from a
                    // key set to null.
                    val change = contractJson.decodeFromString(JsonObject.serializer(), body!!)
                    // With no stored preferences the write starts from defaults for dm-1, the room
                    // ensureDirectChat hands out.
                    var saved = chat ?: RoomPreferences(roomId = "dm-1")
                    // pinned changes only when the key is present and holds a boolean.
                    change["pinned"]?.jsonPrimitive?.booleanOrNull?.let { saved = saved.copy(pinned = it) }
                    // A present "mute" key mutes unless its value is JSON null, and always clears
                    // mutedUntil; for example {"mute":null} unmutes, while a body without "mute"
                    // keeps the old flag.
                    if ("mute" in change) saved = saved.copy(muted = change["mute"] != JsonNull, mutedUntil = null)
                    saved.also { chat = it }
                }
                else -> error("unexpected $call")
            } as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Inner so the card services share the test's logger and scope; notices and the block flow
     * post to the same ToastCenter the tests read.
     */
    private inner class CardServices(server: Server) : PersonCardServices {
        val toasts = ToastCenter()
        val opened = mutableListOf<String>()
        /**
         * Makes openDirectChat throw a 403 failure instead of recording the id.
         */
        var openFails = false
        override val messenger = MessengerApi(server)
        override val notices = Notices(toasts, { Localizer(CatalogLocale.En) }, log)
        override val logger = log
        override val blocks = PersonBlocks(messenger)
        /**
         * The block flow runs on the test scope and writes through the same PersonBlocks and
         * MessengerApi as the card.
         */
        override val blocking = PersonBlockFlow(PersonBlockFlow.Ports(blocks, toasts, { Localizer(CatalogLocale.En) }, log), scope)

        override suspend fun openDirectChat(personId: String) {
            if (openFails) throw ApiError.Failure(ApiFailure("direct_room_refused", emptyMap(), FailureRetry.Never, 403))
            opened += personId
        }
    }

    /** The chat section's binding over the program's own sync core and preference writer. */
    private inner class ChatServices(server: Server) : PersonChatServices {
        /**
         * The real sync core over the fake server: snapshots go to a fresh temp directory, the
         * probe always returns true, IO is unconfined, and the clock and sleeper are the test's
         * own.
         */
        private val sync = SyncDependencies(
            MessengerApi(server), SnapshotCache(Files.createTempDirectory("people").toFile(), log), log,
            probe = { true }, io = Dispatchers.Unconfined, now = { this@PeopleRulesTest.now }, sleeper = idle, scope = scope,
        )
        val created = mutableListOf<String>()
        override val messenger = sync.api
        /**
         * Preference writes go through the real writer, which finds rooms through this sync's
         * timeline directory and room catalog.
         */
        override val preferences = RoomPreferenceWriter(messenger, TimelineDirectory(sync), RoomCatalog(sync))
        override val logger = log
        /**
         * A scope of its own, apart from the test scope that stop cancels.
         */
        override val work = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        override val now: () -> Instant = { this@PeopleRulesTest.now }
        override val sleeper = idle

        /**
         * Always yields dm-1, the only room the server's preference route accepts, and records
         * which person asked.
         */
        override suspend fun ensureDirectChat(personId: String): String = "dm-1".also { created += personId }
    }

    @Test
    fun `the card shows the person and a saved alias over the name`() = runBlocking {
        // Bob is a contact whose alias has spaces around it; the card should show it trimmed, keep
        // the display name as the original and allow alias edits.
        val server = Server().apply {
            person = person.copy(inContacts = true)
            contact = ContactSummary(addedAt = "2025-06-01T12:00:00Z", alias = " Bobby ", displayName = "Bob", handle = "bob", id = "p-bob")
        }
        val card = PersonCardModel("p-bob", CardServices(server))
        card.load()
        val facts = assertNotNull(card.state.value.facts)
        assertEquals("Bobby", facts.shownName)
        assertEquals("Bob", facts.originalName)
        assertEquals("@bob", facts.handleText)
        assertTrue(card.state.value.editsAlias)
    }

    @Test
    fun `a person is added to and removed from contacts with a notice each`() = runBlocking {
        // Bob starts as a non-contact, so addContact sends POST /contacts and the reloaded person
        // reports inContacts.
        val services = CardServices(Server())
        val card = PersonCardModel("p-bob", services)
        card.load()
        card.addContact()
        assertEquals(true, card.state.value.person?.inContacts)
        assertEquals("Added to contacts", services.toasts.current?.text)
        card.removeContact()
        assertEquals(false, card.state.value.person?.inContacts)
        assertNull(card.state.value.contact)
        // The removal notice names the person by display name.
        assertEquals("Bob removed from contacts", services.toasts.current?.text)
    }

    @Test
    fun `an alias is saved trimmed, and an unchanged draft sends nothing`() = runBlocking {
        val server = Server()
        val card = PersonCardModel("p-bob", CardServices(server))
        card.load()
        card.addContact()
        // "  Robert " is saved as "Robert"; the server stores the alias as received, so the trim
        // happens in the model.
        card.editAlias("  Robert ")
        card.saveAlias()
        assertEquals("Robert", server.contact?.alias)
        assertEquals("Robert", card.state.value.facts?.shownName)
        // Counted after the first save, so the second save can be shown to send nothing.
        val sent = server.calls.size
        // Differs from the saved alias only in spaces, so it counts as unchanged.
        card.editAlias("Robert  ")
        card.saveAlias()
        assertEquals(sent, server.calls.size)
    }

    @Test
    fun `blocking asks first, then writes and remembers the block`() = runBlocking {
        val server = Server()
        val card = PersonCardModel("p-bob", CardServices(server))
        card.load()
        // blocked = false means Bob is not blocked yet, so the request asks to block, and nothing
        // is written until confirm.
        card.askBlock(blocked = false)
        assertEquals(true, card.blocking.request.value?.block)
        card.blocking.confirm()
        assertEquals(true, card.knownBlocks.value["p-bob"])
        // With the block now known, the same call asks to unblock, and confirm sends the DELETE.
        card.askBlock(blocked = true)
        card.blocking.confirm()
        assertEquals(false, card.knownBlocks.value["p-bob"])
        assertTrue("DELETE /people/p-bob/block" in server.calls)
    }

    @Test
    fun `writing opens the direct chat, and a refusal stays on the card`() = runBlocking {
        val services = CardServices(Server())
        val card = PersonCardModel("p-bob", services)
        card.load()
        card.write()
        assertEquals(listOf("p-bob"), services.opened)
        // From here openDirectChat throws a 403, which the card keeps as its failure while
        // clearing writing.
        services.openFails = true
        card.write()
        assertNotNull(card.state.value.failure)
        assertFalse(card.state.value.writing)
    }

    @Test
    fun `the handle is copied and face recognition switched for a contact`() = runBlocking {
        val server = Server().apply { person = person.copy(inContacts = true) }
        val services = CardServices(server)
        val card = PersonCardModel("p-bob", services)
        card.load()
        var copied: String? = null
        // copyHandle hands the handle, with its @ prefix, to the given callback.
        card.copyHandle { copied = it }
        assertEquals("@bob", copied)
        // The face section shows because Bob is a contact; set(true) takes the Granted status the
        // server answers with.
        assertTrue(card.face.state.value.shown)
        card.face.set(true)
        assertEquals(PersonFaceRecognitionStatus.Granted, card.face.state.value.recognition?.status)
    }

    @Test
    fun `the direct chat is created by the first mute and pinned once it exists`() = runBlocking {
        val server = Server()
        val services = ChatServices(server)
        val chat = PersonChatModel("p-bob", services)
        chat.load()
        // The server holds no chat preferences, so the section reports that the direct chat is
        // still missing.
        assertTrue(chat.state.value.needsChat)
        // Pin never creates the room.
        chat.togglePin()
        assertTrue(server.calls.none { it.startsWith("PUT /rooms") })
        // Muting calls ensureDirectChat first, then writes the mute to dm-1, so the room is
        // created exactly once.
        chat.mute(RoomMuteDuration.Hour)
        assertEquals(listOf("p-bob"), services.created)
        assertTrue(chat.state.value.muted(now))
        assertEquals(StringKeys.messengerRoomPreferencesMuted, chat.state.value.done)
        chat.togglePin()
        assertTrue(chat.state.value.pinned)
        // unmute sends "mute": null, which the server turns into muted = false.
        chat.unmute()
        assertFalse(chat.state.value.muted(now))
        chat.close()
    }

    @Test
    fun `a refused chat change is kept as the refusal`() = runBlocking {
        // Preferences already exist, so no room needs creating and the pin goes straight to the
        // preference write.
        val server = Server().apply { chat = RoomPreferences(roomId = "dm-1") }
        val chat = PersonChatModel("p-bob", ChatServices(server))
        chat.load()
        // Set after load, so only the pin is refused.
        server.refusal = "preferences_refused"
        chat.togglePin()
        assertNotNull(chat.state.value.refusal)
        assertFalse(chat.state.value.pinned)
        assertFalse(chat.state.value.busy)
        chat.close()
    }

    @Test
    fun `aliases are clamped by code points and compared trimmed`() {
        // 70 copies of a two-char surrogate pair make 70 code points in 140 chars; the clamp keeps
        // 64 code points (128 chars), where a cut at 64 chars would keep only 32.
        val emoji = "\uD83D\uDE00".repeat(70)
        assertEquals(64, ContactAlias.clamp(emoji).codePointCount(0, ContactAlias.clamp(emoji).length))
        // Compared after trimming, so spaces alone never count as a change, while clearing an
        // alias does.
        assertFalse(ContactAlias.isChanged(" Al ", "Al"))
        assertTrue(ContactAlias.isChanged("", "Al"))
        // A blank alias normalizes to null.
        assertNull(ContactAlias.normalized("   "))
    }
}
