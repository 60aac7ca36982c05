/*
 * Tests the secret request model, draft and face against an in-memory server that holds one
 * request. The Server fake strips the request's own path prefix. Once the request is no longer
 * pending, it refuses any action. It records each fill body and moves the state to Filled or
 * Revoked. Each test builds a model over it and calls load before acting. It then reads the Ready
 * phase through SecretRequestFace. The last test checks the draft rules on their own, with no
 * server.
 */
package life.lifeos.feature.secretrequestartifact

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.FillSecretRequest
import life.lifeos.core.contracts.SecretRequestField
import life.lifeos.core.contracts.SecretRequestResponse
import life.lifeos.core.contracts.SecretRequestState
import life.lifeos.core.contracts.SecretRequestTargetOwnerSecretLabel
import life.lifeos.core.contracts.SecretRequestView
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink

class SecretRequestRulesTest {
    /** The server's secret requests: one request whose state each call reads and changes. */
    private class Server(var view: SecretRequestView) : ApiClient {
        /**
         * Every decoded fill body in arrival order. The tests use single() to prove exactly one
         * fill went out.
         */
        val filled = mutableListOf<FillSecretRequest>()

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            // The path relative to this request: the plain read leaves nothing, a fill leaves
            // "/value" and a refusal leaves "/revoke".
            val path = endpoint.path.removePrefix("/secret-requests/${view.id}")
            // Reads are allowed in any state, so a closed request can still be reloaded. Only
            // actions on a non-pending request get the 409 refusal.
            if (view.state != SecretRequestState.Pending && path.isNotEmpty()) refuse("secret_request_expired")
            when (path) {
                "/value" -> {
                    // Decodes the JSON body that was actually sent, so the assertions check the
                    // wire input rather than the model's draft.
                    filled += contractJson.decodeFromString(FillSecretRequest.serializer(), String((endpoint.body as RequestBody.Json).bytes))
                    view = view.copy(state = SecretRequestState.Filled, filledAt = "2030-01-01T00:00:00Z")
                }
                "/revoke" -> view = view.copy(state = SecretRequestState.Revoked)
            }
            // Every path answers with the request as it now stands, so the model sees the new
            // state right after an action.
            return SecretRequestResponse(view) as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")

        /**
         * Builds a 409 failure with FailureRetry.Never and the given code, which the model exposes
         * through its refusal flow.
         */
        fun refuse(code: String): Nothing = throw ApiError.Failure(ApiFailure(code, emptyMap(), FailureRetry.Never, 409))
    }

    /**
     * A pending request with id "s1", the id the model is built for, so the prefix strip matches.
     * Only email is asked unless the caller passes other fields.
     */
    private fun pending(fields: List<SecretRequestField> = listOf(SecretRequestField.Email)) = SecretRequestView(
        createdAt = "2030-01-01T00:00:00Z", expiresAt = "2030-01-01T01:00:00Z", fields = fields, id = "s1",
        purpose = "Mail access", roomId = "r1", service = "Mail", state = SecretRequestState.Pending,
        target = SecretRequestTargetOwnerSecretLabel("MAIL_TOKEN"),
    )

    /**
     * The model id must equal pending()'s id, or the server would not strip the prefix and would
     * never record a fill.
     */
    private fun model(server: Server) = SecretRequestModel("s1", SecretRequestApi(server), Logger("test", MemoryLogSink()))

    @Test
    fun answeringTheRequestFillsItAndOffersItsManagePlace() = runBlocking {
        val server = Server(pending())
        val model = model(server)
        model.load()
        // The face derives display flags from the loaded view: a pending request is fillable.
        val shown = SecretRequestFace(assertIs<SecretRequestPhase.Ready>(model.phase.value).view)
        assertTrue(shown.fillable)
        // The draft also carries a workspace value the request never asked for, to show that input
        // drops it.
        val draft = SecretRequestDraft().withValue("token-1").withField(SecretRequestField.Email, "me@example.org")
            .withField(SecretRequestField.Workspace, "not asked")

        // input keeps only the fields the request lists, so only the value and email are sent.
        assertTrue(model.fill(draft.input(shown.view.fields)))

        assertEquals("token-1", server.filled.single().value)
        assertEquals("me@example.org", server.filled.single().fields?.email)
        // Workspace is absent because it was not among the requested fields.
        assertNull(server.filled.single().fields?.workspace)
        val face = SecretRequestFace(assertIs<SecretRequestPhase.Ready>(model.phase.value).view)
        assertTrue(face.filled)
        // A filled request offers the Secrets manage place.
        assertEquals(SecretRequestManage.Secrets, face.manage)
        // running returns to null once the fill has finished.
        assertNull(model.running.value)
    }

    @Test
    fun refusingTheRequestRevokesIt() = runBlocking {
        val server = Server(pending())
        val model = model(server)
        model.load()
        assertTrue(model.revoke())
        val face = SecretRequestFace(assertIs<SecretRequestPhase.Ready>(model.phase.value).view)
        assertFalse(face.fillable)
        // A revoked request offers no manage place.
        assertNull(face.manage)
        assertEquals(SecretRequestState.Revoked, server.view.state)
    }

    @Test
    fun aClosedRequestKeepsTheRefusalAndShowsTheServersState() = runBlocking {
        val server = Server(pending())
        val model = model(server)
        model.load()
        // The server closes the request after load, so the model still holds a pending view when
        // it tries to fill.
        server.view = server.view.copy(state = SecretRequestState.Expired)
        // fill returns false when the server refuses.
        assertFalse(model.fill(SecretRequestDraft().withValue("late").input(emptyList())))
        assertEquals("secret_request_expired", model.refusal.value?.code)
        // After the refusal, the phase shows the server's Expired state rather than the stale
        // pending view.
        assertEquals(SecretRequestState.Expired, assertIs<SecretRequestPhase.Ready>(model.phase.value).view.state)
        model.dismissRefusal()
        assertNull(model.refusal.value)
    }

    @Test
    fun aDraftIsReadyOnlyWithAValueAndSendsNoFieldsWhenNoneAreAsked() {
        // A value of only spaces does not make the draft ready.
        assertFalse(SecretRequestDraft().withValue("   ").ready)
        val draft = SecretRequestDraft().withValue("v").withField(SecretRequestField.Email, "e")
        // With no fields asked, input sends just the value, even though the draft holds an email.
        assertEquals(FillSecretRequest(value = "v"), draft.input(emptyList()))
        // Values are cut to 4096 characters: 5000 go in and 4096 are kept.
        assertEquals(4096, SecretRequestDraft().withValue("x".repeat(5000)).value.length)
    }
}
