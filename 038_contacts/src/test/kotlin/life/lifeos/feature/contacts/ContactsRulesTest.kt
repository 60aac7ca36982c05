/*
 * Tests the contact book, the add sheet, the face switch and contact links against an in-memory
 * server that implements ApiClient. The fake server answers by method and path and records every
 * call with its JSON body. While refusal is set, every request throws a 409 failure, so a test can
 * fail a step and then recover. Models run on an unconfined scope with a sleeper that returns at
 * once, so a search's result is already in the state when edit returns. The scope is cancelled
 * after each test.
 */
package life.lifeos.feature.contacts

import java.net.URI
import java.util.Locale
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
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.ContactList
import life.lifeos.core.contracts.ContactSearchPage
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.PeopleList
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.contracts.PersonFaceRecognition
import life.lifeos.core.contracts.PersonFaceRecognitionStatus
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.contracts.ReplaceContactAliasInput
import life.lifeos.core.contracts.SavedContact
import life.lifeos.core.contracts.SetFaceRecognition
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.Notices
import life.lifeos.core.navigation.AddContactRoute
import life.lifeos.core.navigation.ContactsRoute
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
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper

class ContactsRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * SupervisorJob keeps one failed child from cancelling the others. Unconfined runs launched
     * work on the calling thread until its first suspension.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    @AfterTest
    fun stop() = scope.cancel()

    /** The contact endpoints of the program's server: what one call writes, the next reads. */
    private class Server : ApiClient {
        // The companions; p-bob is also saved, so the expected suggestions are p-carol and p-dan
        // only.
        val people = mutableListOf(person("p-bob", "Bob", "bob"), person("p-carol", "Carol", "carol"), person("p-dan", "Dan", "dan"))
        // Three saved contacts whose names start with an upper-case letter, a lower-case letter
        // and a digit, which covers the B, Z and "#" sections.
        val contacts = mutableListOf(contact("p-bob", "Bob", "bob"), contact("p-zed", "zed", null), contact("p-7", "7even", null))
        // Face status by person id; an id with no entry reads as Off.
        val faces = mutableMapOf<String, PersonFaceRecognitionStatus>()
        // Each request as "METHOD path" plus its JSON body when it has one; tests read the last
        // entry to check what was sent.
        val calls = mutableListOf<String>()
        // When set, every request is recorded and then fails with this code and status 409.
        var refusal: String? = null

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            calls += listOfNotNull(call, body).joinToString(" ")
            // Recording comes before the refusal, so a refused call still shows up in calls.
            refusal?.let { throw ApiError.Failure(ApiFailure(it, emptyMap(), FailureRetry.Never, 409)) }
            // The third path segment: "/contacts/p-bob/alias" splits into "", "contacts", "p-bob"
            // and "alias", so the id is p-bob. With no such segment, the id is empty.
            val id = endpoint.path.split('/').getOrNull(2).orEmpty()
            return when {
                call == "GET /contacts" -> ContactList(contacts.toList())
                call == "GET /people/companions" -> PeopleList(people.toList())
                // The query is lowercased first. Contacts match it as a substring of the display
                // name. People match after a leading "@" is dropped, so "@car" finds p-carol.
                call == "GET /contacts/search" -> endpoint.query.first { it.name == "q" }.value!!.lowercase().let { q ->
                    ContactSearchPage(
                        contacts.filter { q in it.displayName.lowercase() },
                        people.filter { q.removePrefix("@") in it.displayName.lowercase() },
                    )
                }
                // Saves the companion whose id is in the body, and appends it to contacts; first
                // throws if there is no such companion.
                call == "POST /contacts" -> contractJson.decodeFromString(AddContactInput.serializer(), body!!).let { input ->
                    val found = people.first { it.id == input.personId }
                    SavedContact(contact(found.id, found.displayName, found.handle).also(contacts::add))
                }
                // Replaces the alias of the contact with the path's id, null included, and returns
                // the updated row.
                call.endsWith("/alias") -> contractJson.decodeFromString(ReplaceContactAliasInput.serializer(), body!!).let { input ->
                    val index = contacts.indexOfFirst { it.id == id }
                    SavedContact(contacts[index].copy(alias = input.alias).also { contacts[index] = it })
                }
                // Removes every contact with that id and returns NoContent.
                call.startsWith("DELETE /contacts/") -> NoContent.also { contacts.removeAll { it.id == id } }
                call.endsWith("/face-recognition") -> {
                    val on = contractJson.decodeFromString(SetFaceRecognition.serializer(), body!!).enabled
                    // Stores Granted for true and Off for false, then echoes what was stored.
                    faces[id] = if (on) PersonFaceRecognitionStatus.Granted else PersonFaceRecognitionStatus.Off
                    PersonFaceRecognition(status = faces.getValue(id))
                }
                // "GET /people/companions" is matched earlier, so only person detail reads reach
                // this branch. The detail is built from the saved contact, with the face status
                // from faces or Off.
                call.startsWith("GET /people/") -> contacts.first { it.id == id }.let {
                    PersonDetail(
                        displayName = it.displayName, id = it.id, inContacts = true, isSelf = false,
                        faceRecognition = PersonFaceRecognition(status = faces[id] ?: PersonFaceRecognitionStatus.Off),
                    )
                }
                else -> error("unexpected $call")
            } as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * An inner class, so it shares the test's logger.
     */
    private inner class Services(server: Server) : ContactsServices {
        /**
         * Collects the notices, so tests can read the last toast's text.
         */
        val toasts = ToastCenter()
        /**
         * Records each person a chat was opened for, in place of real navigation.
         */
        val opened = mutableListOf<String>()
        override val messenger = MessengerApi(server)
        /**
         * Uses the English catalog, so toast texts can be compared with English strings.
         */
        override val notices = Notices(toasts, { Localizer(CatalogLocale.En) }, log)
        override val logger = log
        /**
         * Returns at once, so the search request's wait costs nothing.
         */
        override val sleeper = Sleeper { }

        override suspend fun openDirectChat(personId: String) {
            opened += personId
        }
    }

    @Test
    fun `the book lists saved contacts in A-Z sections with suggestions that are not saved yet`() = runBlocking {
        val server = Server()
        val book = ContactsModel(Services(server), scope)
        book.load()
        val state = book.state.value
        assertEquals(ContactsModel.Phase.Ready, state.phase)
        assertEquals(listOf("p-carol", "p-dan"), state.shelf.suggested.map { it.id })
        // Letters in collation order, numbers last; an alias outranks the display name.
        val sections = ContactIndex.sections(state.shelf.saved + contact("p-al", "Zoe", null, alias = "Al"), Locale.ENGLISH)
        // The alias "Al" files that contact under A, "zed" goes under Z despite its lower case,
        // and "7even" goes under "#" last.
        assertEquals(listOf("A", "B", "Z", "#"), sections.map { it.id })
        assertEquals("Al", ContactIndex.name(sections.first().contacts.single()))
    }

    @Test
    fun `a failed first load fails the book and a later load recovers it`() = runBlocking {
        val server = Server().apply { refusal = "unavailable" }
        val book = ContactsModel(Services(server), scope)
        book.load()
        assertEquals(ContactsModel.Phase.Failed, book.state.value.phase)
        assertNotNull(book.state.value.loadFailure)
        server.refusal = null
        book.load()
        assertEquals(ContactsModel.Phase.Ready, book.state.value.phase)
        assertNull(book.state.value.loadFailure)
    }

    @Test
    fun `search asks the server from two characters on`() {
        val server = Server()
        val book = ContactsModel(Services(server), scope)
        book.edit("c")
        assertTrue(server.calls.none { it.startsWith("GET /contacts/search") })
        assertNull(book.state.value.shelf.found)
        book.edit("ca")
        assertEquals(listOf("p-carol"), book.state.value.shelf.found?.people?.map { it.id })
        // "zz" matches no contact and no person, which gives an empty page rather than null.
        book.edit("zz")
        val empty = book.state.value.shelf.found
        assertTrue(empty != null && empty.contacts.isEmpty() && empty.people.isEmpty())
    }

    @Test
    fun `a person found by handle is added from the add sheet and joins the book`() = runBlocking {
        val server = Server()
        val services = Services(server)
        val book = ContactsModel(services, scope)
        book.load()
        // The sheet starts from "@car", which matches p-carol's display name once the "@" is
        // dropped.
        val sheet = AddContactModel(services, scope, "@car")
        sheet.start()
        assertEquals("p-carol", sheet.state.value.chosen?.id)
        // add reports true and hands the saved contact to book::keep.
        assertTrue(sheet.add(book::keep))
        assertTrue(server.contacts.any { it.id == "p-carol" })
        assertTrue(book.state.value.shelf.saved.any { it.id == "p-carol" })
        assertTrue(book.state.value.shelf.suggested.none { it.id == "p-carol" })
        assertEquals("Added to contacts", services.toasts.current?.text)
        // A query too short to search has nobody to add.
        sheet.edit("c")
        assertFalse(sheet.add(book::keep))
    }

    @Test
    fun `a contact is renamed, written to and removed from its card`() = runBlocking {
        val server = Server()
        val services = Services(server)
        val book = ContactsModel(services, scope)
        book.load()
        val bob = book.state.value.shelf.saved.first { it.id == "p-bob" }
        // The spaces around the alias are trimmed before it is sent.
        book.rename(bob, "  Bobby ")
        assertEquals("Bobby", book.state.value.shelf.saved.first { it.id == "p-bob" }.alias)
        // A blank alias clears it on the server.
        book.rename(bob, "   ")
        // The last recorded call carries the JSON body, which shows the null alias.
        assertTrue(server.calls.last().endsWith("""{"alias":null}"""))
        book.talk("p-bob")
        // talk only calls openDirectChat, and the fake records the id.
        assertEquals(listOf("p-bob"), services.opened)
        book.remove(bob)
        assertTrue(book.state.value.shelf.saved.none { it.id == "p-bob" })
        // The toast uses the contact passed in, whose alias is null, so it shows the display name.
        assertEquals("Bob removed from contacts", services.toasts.current?.text)
    }

    @Test
    fun `a refused removal keeps the contact and tells why`() = runBlocking {
        val server = Server()
        val book = ContactsModel(Services(server), scope)
        book.load()
        // Refusal is set after the load, so only the removal fails.
        server.refusal = "contact_locked"
        book.remove(book.state.value.shelf.saved.first())
        val state = book.state.value
        assertNotNull(state.failure)
        // The move's finally clears pendingId even though the call failed.
        assertNull(state.pendingId)
        assertEquals(3, state.shelf.saved.size)
    }

    @Test
    fun `face recognition is switched per contact and shows what the server stored`() = runBlocking {
        val server = Server()
        val book = ContactsModel(Services(server), scope)
        val face = book.faceSwitch("p-bob")
        // load reads the person detail through the fake, and shown is true for this saved contact.
        face.load()
        assertTrue(face.state.value.shown)
        // set(true) writes through the fake, which stores Granted and returns it.
        face.set(true)
        assertEquals(PersonFaceRecognitionStatus.Granted, face.state.value.recognition?.status)
        assertTrue(server.calls.last().startsWith("PUT /contacts/p-bob/face-recognition"))
    }

    @Test
    fun `contact links open the book or the add sheet`() {
        assertEquals(ContactsRoute, ContactsLink.route(URI("https://life.example/contacts")))
        assertEquals(AddContactRoute(), ContactsLink.route(URI("lifeos://contacts?invite=1")))
        assertNull(ContactsLink.route(URI("https://life.example/contacts/x")))
    }

    private companion object {
        fun person(id: String, name: String, handle: String?) = PersonSummary(displayName = name, handle = handle, id = id)

        /**
         * Builds a saved contact with an optional alias.
         */
        fun contact(id: String, name: String, handle: String?, alias: String? = null) =
            ContactSummary(addedAt = "2025-06-01T12:00:00Z", alias = alias, displayName = name, handle = handle, id = id)
    }
}
