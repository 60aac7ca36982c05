/*
 * Checks the network layer's rules on fixed inputs: URL building and rerouting by a contour,
 * mapping responses to errors and session rejections, request headers and bodies, multipart
 * layout, and how the authorized client replays or refuses after a 401 or 426. A scripted
 * transport answers in enqueue order and records each request.
 */
package life.lifeos.core.network

import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink

class NetworkRulesTest {
    private val logger = Logger("test", MemoryLogSink())
    private val contour = Contour("app.example", "lifeos-prod")
    private val identity = ClientIdentity("desktop", "1.6.0", "2", ClientDevice(ClientDevice.Form.Computer, "Linux box"))

    private fun response(status: Int, body: String) = HTTPResponse(status, emptyMap(), body = body.encodeToByteArray())

    /**
     * A JSON error body in the server's envelope shape, which the interpreter reads for its code
     * and status.
     */
    private fun envelope(code: String, status: Int) = """{"code":"$code","details":{},"retry":"never","status":$status}"""

    @Test
    fun contourBuildsUrlsOnItsOriginAndALocalOriginReplacesIt() {
        val query = listOf(URLQueryItem("q", "a b&c"), URLQueryItem("flag", null))
        // Inside a value the space becomes %20 and & becomes %26. An item with a null value is
        // written as a bare name with no equals sign.
        assertEquals("https://app.example/api/auth/methods?q=a%20b%26c&flag", contour.apiURL("/auth/methods", query).toString())
        assertEquals("https://app.example/chats/x", contour.webURL("/chats/x").toString())
        // A local origin replaces the contour host. Its trailing slash is dropped, so paths get no
        // double slash and prepareNetwork returns the origin without it.
        val local = Contour("app.example", "lifeos-prod", origin = "http://127.0.0.1:8080/")
        assertEquals("http://127.0.0.1:8080/api/auth/methods", local.apiURL("/auth/methods").toString())
        assertEquals("http://127.0.0.1:8080", runBlocking { local.prepareNetwork() })
    }

    @Test
    fun contourOwnsOnlyItsOriginsAndRoutesThemToTheChosenOne() {
        val local = Contour("app.example", "lifeos-prod", origin = "http://127.0.0.1:8080")
        assertTrue(local.isContourURL(URI("http://127.0.0.1:8080/api/x")))
        // Host matching ignores case, and an explicit 443 on https counts as the contour's own
        // origin.
        assertTrue(local.isContourURL(URI("https://APP.example:443/chats")))
        assertFalse(local.isContourURL(URI("http://127.0.0.1:9090/api/x")))
        // A host that only starts with the contour host is not a contour URL, and neither is a URL
        // carrying user info.
        assertFalse(local.isContourURL(URI("https://app.example.evil.test/")))
        assertFalse(local.isContourURL(URI("https://user@app.example/")))
        val routed = local.routedURL(URI("https://app.example/chats/%21r?thread=%24t#m"), "http://127.0.0.1:8080")
        // Only the scheme, host and port change. The encoded path, query and fragment keep their
        // escapes.
        assertEquals("http://127.0.0.1:8080/chats/%21r?thread=%24t#m", routed.toString())
        val foreign = URI("https://elsewhere.test/a")
        // A URL outside the contour comes back as the same object, not a copy.
        assertSame(foreign, local.routedURL(foreign, "http://127.0.0.1:8080"))
    }

    @Test
    fun responseInterpreterMapsStatusesAndEnvelopes() {
        assertEquals(ApiError.UnexpectedStatus(502), ResponseInterpreter.failure(response(502, "<html>")))
        assertEquals("quota_exceeded", ResponseInterpreter.failure(response(429, envelope("quota_exceeded", 429))).code)
        assertSame(ApiError.UpgradeRequired, ResponseInterpreter.failure(response(426, envelope(ApiError.upgradeCode, 426))))
        assertSame(NoContent, ResponseInterpreter.decode(NoContent.serializer(), response(204, ""), logger))
        // An empty object lacks AuthUser's required fields, and the error names the type by its
        // simple name.
        val failure = assertFailsWith<ApiError.Decoding> { ResponseInterpreter.decode(AuthUser.serializer(), response(200, "{}"), logger) }
        assertEquals("AuthUser", failure.type)
    }

    @Test
    fun sessionRejectionReadsOnlyUnauthorizedAnswers() {
        // Only 401 answers count. A session_invalid envelope is the session gate, an empty body is
        // unconfirmed, and any other code is no rejection. A 403 with the same code is ignored.
        assertEquals(SessionRejection.SessionGate, SessionRejection.of(response(401, envelope("session_invalid", 401))))
        assertEquals(SessionRejection.Unconfirmed, SessionRejection.of(response(401, "")))
        assertNull(SessionRejection.of(response(401, envelope("token_expired", 401))))
        assertNull(SessionRejection.of(response(403, envelope("session_invalid", 403))))
    }

    @Test
    fun requestFactorySetsIdentityTokenAndBodyHeaders() {
        val factory = RequestFactory(contour, identity)
        val (signed, body) = factory.request(Endpoint.post<NoContent, AuthUser>("/profile", AuthUser("Ann", "u1")), "tok")
        assertEquals("https://app.example/api/profile", signed.url.toString())
        assertEquals("application/json", signed.header("accept"))
        // The identity header is name/version+build. The device header is the lowercase form, a
        // slash, and the percent-encoded device name.
        assertEquals("desktop/1.6.0+2", signed.header(ClientIdentity.headerName))
        assertEquals("computer/Linux%20box", signed.header(ClientDevice.headerName))
        assertEquals("Bearer tok", signed.header("Authorization"))
        assertEquals("application/json", signed.header("Content-Type"))
        assertEquals("""{"displayName":"Ann","id":"u1"}""", body?.decodeToString())
        // Without a token or body there is no Authorization header, no Content-Type and a null
        // body.
        val (anonymous, none) = factory.request(Endpoint.get<NoContent>("/auth/methods"), null)
        assertNull(anonymous.header("Authorization"))
        assertNull(anonymous.header("Content-Type"))
        assertNull(none)
    }

    @Test
    fun multipartFormEncodesFieldsAndFilesInOrder() {
        val form = MultipartForm("b0")
        form.addField("clientRequestId", "r1")
        // The quote in the filename is sent as %22 so it can't end the quoted value.
        form.addFile(MultipartForm.FilePart("file", "a\"b.png", "image/png", "PNG".encodeToByteArray()))
        assertEquals("multipart/form-data; boundary=b0", form.contentType)
        // Each part ends with CRLF, and the form closes with the boundary followed by two dashes.
        val expected = "--b0\r\nContent-Disposition: form-data; name=\"clientRequestId\"\r\n\r\nr1\r\n" +
            "--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a%22b.png\"\r\n" +
            "Content-Type: image/png\r\n\r\nPNG\r\n--b0--\r\n"
        assertEquals(expected, form.encoded().decodeToString())
        val (request, _) = RequestFactory(contour, identity).request(Endpoint.upload<NoContent>("/rooms/r/artifacts", form), "t")
        assertEquals("multipart/form-data; boundary=b0", request.header("Content-Type"))
    }

    @Test
    fun authorizedClientReplaysRejectedReadsOnceAndNeverWrites() = runBlocking {
        val transport = ScriptedTransport()
        val tokens = object : AccessTokenProvider {
            override suspend fun validAccessToken() = "old"
            override suspend fun renewAfterRejection(rejected: String) = "new"
            override val contextGeneration = 0L
        }
        val upgrade = UpgradeMonitor()
        val client = AuthorizedApiClient(transport, RequestFactory(contour, identity), tokens, upgrade, logger)
        // A 401 on a GET makes the client renew the token and send the request once more with the
        // new one.
        transport.enqueue(401)
        transport.enqueue(200, """{"displayName":"Ann","id":"u1"}""")
        assertEquals(AuthUser("Ann", "u1"), client.send(Endpoint.get<AuthUser>("/me")))
        assertEquals(listOf("Bearer old", "Bearer new"), transport.requests.map { it.header("Authorization") })

        // A 401 on a POST is not replayed. The call fails as SessionChanged and only one more
        // request is recorded.
        transport.enqueue(401)
        assertFailsWith<ApiError.SessionChanged> { client.send(Endpoint.post<NoContent>("/rooms")) }
        assertEquals(3, transport.requests.size)

        transport.enqueue(426, envelope(ApiError.upgradeCode, 426))
        assertFailsWith<ApiError.UpgradeRequired> { client.send(Endpoint.get<AuthUser>("/me")) }
        assertTrue(upgrade.isUpgradeRequired)
        // Once the monitor is flagged, calls fail without sending, so the count stays at four.
        assertFailsWith<ApiError.UpgradeRequired> { client.send(Endpoint.get<AuthUser>("/me")) }
        assertEquals(4, transport.requests.size)
    }
}
