/*
 * Drives the onboarding transfer step against an in-memory fake server. A pasted answer is
 * submitted, the app is rebuilt as if restarted, and the write whose reply was lost is checked and
 * then confirmed. Each test builds its own Server and Services. Every Services shares this
 * instance's log, scope and key-value store, so a second TransferModel built over the same store
 * sees what the first one saved. The other tests cover skipping when the server refuses, the pure
 * fitting rules of TransferFit, and the journal and intent checks on a memory import.
 */
package life.lifeos.feature.onboarding

import java.security.MessageDigest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AgentMemory
import life.lifeos.core.contracts.AgentMemoryBook
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatCommandResultMemoryImport
import life.lifeos.core.contracts.OnboardingStage
import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.contracts.OnboardingTransferSource
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.device.TextClipboard
import life.lifeos.core.featurekit.onboarding.OnboardingSession
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.TransportException
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub

class OnboardingRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * The session's hub watchers run on this scope, and the coroutine tests cancel it at the end
     * so nothing keeps running after runBlocking returns.
     */
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * A 64-character memory revision. The fake server returns it for the room memory, and the
     * fitting and intent tests reuse it as the draft's revision.
     */
    private val revision = "a".repeat(64)
    /**
     * The only persistence outside the fake server that two Services share, so the source chosen
     * before the restart can reach the restarted model only through this store.
     */
    private val store = MemoryKeyValueStore()

    /** The program's server as far as onboarding reaches it: what one call writes, the next reads. */
    private inner class Server : ApiClient {
        // Whether the memory-import write reached the server. Before it is set, the commands
        // lookup answers null; after it, the lookup answers a completed receipt.
        var landed = false
        // The text the receipt's hash is computed from. The first test sets it to exactly what the
        // restarted model holds, so the hash matches that content and no other.
        var content = ""
        // When non-null, every transfer post records its body and then fails with a 409 carrying
        // this code. When null, the transfer succeeds.
        var refusal: String? = null
        // JSON bodies of every transfer post in the order sent, refused attempts included.
        val transfers = mutableListOf<String>()

        // Dispatches on "METHOD path". The cast is unchecked because each branch returns the type
        // its endpoint declares, and any other endpoint fails the test through error.
        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response = when ("${endpoint.method.rawValue} ${endpoint.path}") {
            "POST /main-room" -> MainRoomSnapshot(
                executions = emptyList(), members = emptyList(), messages = emptyList(), reactionCursor = "",
                room = RoomInfo(avatar = RoomAvatarPresentation.Lifeos, id = "r1", kind = RoomInfoKind.Direct, purpose = RoomInfoPurpose.Main, title = "LifeOS"),
                viewerPersonId = "p1",
            )
            "GET /rooms/r1/memory" -> AgentMemory(AgentMemoryBook(emptyList(), 10, 0.0), revision, "r1", AgentMemoryBook(emptyList(), 10, 0.0))
            "GET /rooms/r1/commands" -> if (!landed) null else NativeChatCommandReceipt(
                catalogRevision = "c1", clientRequestId = endpoint.query.single().value!!, commandId = "memory.import", id = "k1",
                result = NativeChatCommandResultMemoryImport(sha256(content), "b".repeat(64)), status = TaskProposalStatus.Completed,
            )
            // The write is sent, but the app stops before it hears back.
            "GET /rooms/r1/context" -> throw TransportException(TransportFailure.Offline)
            "POST /onboarding/transfer" -> {
                // The body is recorded before a possible refusal, so a refused attempt still
                // counts in transfers.
                transfers += String((endpoint.body as RequestBody.Json).bytes)
                // The refusal is marked never-retryable, so the model gets a plain failure with
                // this code.
                refusal?.let { throw ApiError.Failure(ApiFailure(it, emptyMap(), FailureRetry.Never, 409)) }
                // A successful transfer moves the stage to Chat and marks the first turn as
                // awaited. The tests read that stage back from the session.
                OnboardingState(awaitingFirstTurn = true, declined = false, stage = OnboardingStage.Chat)
            }
            else -> error("unexpected ${endpoint.path}")
        } as Response

        // Onboarding makes no raw requests in these tests, so a call here fails the test.
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Builds every onboarding dependency over the given server. Building a new instance is how the
     * first test simulates a restart, while the store, log and scope stay the same.
     */
    private inner class Services(server: Server) : OnboardingServices {
        override val api = OnboardingApi(server)
        override val messenger = MessengerApi(server)
        /**
         * Every Services opens the defaults for the same account id over the shared store, so they
         * read and write the same entries.
         */
        override val defaults = AccountDefaults("app.example", log, store).also { it.begin("account-1") }
        override val intents = IntentLedger(defaults)
        /**
         * A sleeper that returns at once, so any wait in the flow costs no time.
         */
        override val sleeper = Sleeper {}
        override val logger = log
        /**
         * The clipboard always reports a successful copy.
         */
        override val clipboard = object : TextClipboard { override fun copy(text: String) = true }
        /**
         * The session talks to the same fake server. Its state is where the tests read the
         * onboarding stage.
         */
        override val session = OnboardingSession(server, HubWatchParts(SyncHub(), sleeper, log, scope))
        /**
         * Readiness is true from the start, so nothing waits on it.
         */
        override val readiness = MutableStateFlow(true)
        override val localizer = Localizer(CatalogLocale.En)
        override val navigator: Navigator? = null
    }

    /**
     * Lowercase hex with two digits per byte, so the 32-byte digest becomes 64 characters, in the
     * same form the receipt's hash is compared in.
     */
    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun `a pasted answer whose save went unheard is checked after a restart and then confirmed`() = runBlocking {
        val server = Server()
        val first = TransferModel(Services(server))
        // The second choose has no effect while a source is already chosen, as the next assertion
        // shows.
        first.choose(OnboardingTransferSource.Claude)
        first.choose(OnboardingTransferSource.Chatgpt)
        assertEquals(OnboardingTransferSource.Claude, first.state.value.source, "a chosen source stays until back")
        first.memory.prepare()
        // The surrounding spaces are trimmed before the answer is stored, as the check on the
        // restarted content shows.
        first.memory.edit("  I live in Lisbon.\nI like tea.  ")
        // The context read fails as offline, so the write's outcome is never heard. The model
        // marks the memory unconfirmed and locks the step.
        first.submit()
        assertTrue(first.memory.state.value.unconfirmed)
        assertTrue(first.locked)

        // From here on, the commands lookup returns a completed receipt for the request id the
        // model queries with.
        server.landed = true
        val services = Services(server)
        val restarted = TransferModel(services)
        // open restores the source chosen before the restart from the journal in the shared store.
        restarted.open()
        restarted.memory.prepare()
        assertEquals(OnboardingTransferSource.Claude, restarted.state.value.source)
        // The server's hash is made from exactly the content the restarted model holds, so the
        // receipt matches it.
        server.content = restarted.memory.state.value.content
        assertTrue(server.content.endsWith("\nI live in Lisbon.\nI like tea."))
        // check finds the receipt, accepts it because the hash matches, and then posts one
        // transfer marked imported for the source chosen first.
        restarted.check()
        val confirmed = server.transfers.single()
        assertTrue(confirmed.contains("\"imported\"") && confirmed.contains("\"claude\""))
        assertEquals(OnboardingStage.Chat, services.session.state.value?.stage)
        // Once the session stage has moved to Chat, the step's source is cleared.
        assertNull(restarted.state.value.source, "the step is cleared once the stage moved on")
        scope.cancel()
    }

    @Test
    fun `skipping posts the skip, and a stage conflict is shown`() = runBlocking {
        val server = Server()
        val services = Services(server)
        // The refusal is set before the first skip, so that attempt fails with this code.
        server.refusal = "onboarding_stage_conflict"
        val model = TransferModel(services)
        model.skip()
        assertEquals("onboarding_stage_conflict", model.state.value.skipFailure?.code)
        server.refusal = null
        // With the refusal cleared, the second skip succeeds and clears the shown failure.
        model.skip()
        assertNull(model.state.value.skipFailure)
        // Both skips are counted, because the refused post was recorded before it failed.
        assertEquals(2, server.transfers.count { it.contains("\"skipped\"") })
        assertEquals(OnboardingStage.Chat, services.session.state.value?.stage)
        scope.cancel()
    }

    @Test
    fun `an answer is fitted under its mark, cut by whole lines, and refused when it holds nothing`() {
        // The answer is trimmed and placed on the line after the mark "M". Nothing was cut, so the
        // trim is null.
        assertEquals(TransferFit.Fitted("M\nhello", null), TransferFit.of("M", " hello \n", revision))
        // An answer that holds only the mark and blank lines is refused as Empty.
        assertEquals(TransferFit.Empty, TransferFit.of("M", "M\n\n", revision))
        // An answer with a line holding only the section sign is refused as Separated.
        assertEquals(TransferFit.Separated, TransferFit.of("M", "a\n§\nb", revision))
        // Four lines of 2,500 characters each, joined by three newlines, make 10,003 characters.
        // That is long enough to be cut.
        val long = TransferFit.of("M", List(4) { "x".repeat(2_500) }.joinToString("\n"), revision)
        assertIs<TransferFit.Fitted>(long)
        // The cut is reported in whole lines, with the values 2 and 4 for these four lines.
        assertEquals(TransferTrim(TrimUnit.Lines, 2, 4), long.trimmed)
        // The length counts the JSON-encoded form, quotes and escape included: a"b becomes "a\"b",
        // which is 6 characters.
        assertEquals(6, scriptJsonLength("a\"b"))
    }

    @Test
    fun `the journal forgets an entry from an unknown source, and a result counts only for the content sent`() {
        val defaults = AccountDefaults("app.example", log, store).also { it.begin("account-1") }
        val journal = TransferJournal(defaults, log)
        // A known source with a request id reads back unchanged.
        journal.write(TransferEntry("chatgpt", "k1"))
        assertEquals(TransferEntry("chatgpt", "k1"), journal.read())
        // A source name the app does not know makes the read return null rather than an entry.
        journal.write(TransferEntry("gemini"))
        assertNull(journal.read())
        val intent = MemoryImportIntent(MemoryImportDraft("r1", "M\nhello", revision))
        // An intent accepts a result only when the hash equals the SHA-256 of the draft's content,
        // so the same revision with other content is refused.
        assertTrue(intent.accepts(NativeChatCommandResultMemoryImport(sha256("M\nhello"), revision)))
        assertTrue(!intent.accepts(NativeChatCommandResultMemoryImport(sha256("M\nother"), revision)))
    }
}
