/*
 * Checks how an email artifact's SendEmailDraft action reaches the mail server. A fake Server
 * stands in for the API client: it records each sent draft and removes it from the account's
 * drafts. An optional gate holds a send open. EmailDraftTemplateRun gets the fake through a
 * Services holder, together with a toast center and a coroutine scope. The tests then watch which
 * node is busy, what the server received and whether a toast appeared.
 */
package life.lifeos.feature.emailartifact

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MailChangeRequest
import life.lifeos.core.contracts.MailSendResult
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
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

class EmailDraftRulesTest {
    /**
     * With the Unconfined dispatcher, a launched send runs in the caller until its first
     * suspension and resumes inline when the gate completes, so the asserts need no waiting.
     * SupervisorJob keeps one failed send from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    @AfterTest
    fun end() = scope.cancel()

    /** The mail server's draft sending: a sent draft leaves the account's drafts. */
    private class Server : ApiClient {
        // Account acc starts with the single draft d1.
        val drafts = mutableMapOf("acc" to mutableSetOf("d1"))
        val sent = mutableListOf<Pair<String, String>>()
        // When set, every send waits on it, so a test can look at the busy state mid-request.
        var gate: CompletableDeferred<Unit>? = null

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            gate?.await()
            // The path is read by position: index 3 is the account, 4 must be drafts, 5 is the
            // draft id and 6 must be send.
            val parts = endpoint.path.split('/')
            val request = contractJson.decodeFromString(MailChangeRequest.serializer(), String((endpoint.body as RequestBody.Json).bytes))
            check(endpoint.method.rawValue == "POST" && parts[4] == "drafts" && parts[6] == "send")
            // remove returns true only for a draft still present, so a second send of d1 fails
            // with a not-found 404 that is never retried.
            if (drafts[parts[3]]?.remove(parts[5]) != true) throw ApiError.Failure(ApiFailure("mail_draft_not_found", emptyMap(), FailureRetry.Never, 404))
            sent += parts[5] to request.clientRequestId
            // The unchecked cast works because the only endpoint this fake handles answers with
            // MailSendResult.
            return MailSendResult("m-${parts[5]}", "t-${parts[5]}") as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    private inner class Services(server: Server) : EmailDraftServices {
        override val api = server
        override val logger = Logger("test", MemoryLogSink())
        override val sends = scope
        override val toasts = ToastCenter()
        override val localizer = Localizer(CatalogLocale.En)
    }

    private fun send(vararg params: Pair<String, String>) =
        UiActionCustom("SendEmailDraft", params.associate { (key, value) -> key to JsonPrimitive(value) })

    @Test
    fun `the send button sends the named draft once, busy on its node until the answer, and a refused send toasts`() {
        val server = Server()
        val services = Services(server)
        val run = EmailDraftTemplateRun("art1", services)
        server.gate = CompletableDeferred()
        run.run("node-1", send("accountId" to "acc", "draftId" to "d1"), emptyMap())
        // The pressed node is busy while its request waits on the gate.
        assertEquals("node-1", run.busy)
        run.run("node-2", send("accountId" to "acc", "draftId" to "d1"), emptyMap())
        server.gate!!.complete(Unit)
        assertNull(run.busy)
        // After the gate opens the server holds a single entry, and its client request id is built
        // from the artifact id art1.
        assertEquals(listOf("d1" to "email-draft:art1"), server.sent, "the request id comes from the artifact")

        // d1 has already left the drafts, so this send gets the 404, nothing is recorded and a
        // toast appears.
        run.run("node-1", send("accountId" to "acc", "draftId" to "d1"), emptyMap())
        assertEquals(1, server.sent.size)
        assertNotNull(services.toasts.current, "a draft already sent is refused and toasted")
    }

    @Test
    fun `an action without its mailbox or draft, or of another name, sends nothing`() {
        val server = Server()
        val services = Services(server)
        val run = EmailDraftTemplateRun("art1", services)
        // In turn: the draft id is missing, the account is blank, the draft id is a number rather
        // than a string, and the action has another name.
        run.run("n", send("accountId" to "acc"), emptyMap())
        run.run("n", send("accountId" to " ", "draftId" to "d1"), emptyMap())
        run.run("n", UiActionCustom("SendEmailDraft", mapOf("accountId" to JsonPrimitive("acc"), "draftId" to JsonPrimitive(5))), emptyMap())
        run.run("n", UiActionCustom("Other", mapOf("accountId" to JsonPrimitive("acc"), "draftId" to JsonPrimitive("d1"))), emptyMap())
        assertTrue(server.sent.isEmpty())
        assertNull(services.toasts.current)
        // The renderer claims SendEmailDraft as its only template action.
        assertEquals(setOf("SendEmailDraft"), EmailDraftRenderer(services).templateActions)
    }
}
