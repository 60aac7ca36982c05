/*
 * Checks session rules with a scripted auth API and an in-memory vault: PKCE challenge derivation,
 * one shared refresh for concurrent callers, and sign-out after a rejected or unrecoverably stale
 * refresh.
 */
package life.lifeos.core.session

import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AuthSession
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.HTTPRequest
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.ScriptedTransport
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink

class SessionRulesTest {
    private val logger = Logger("test", MemoryLogSink())
    private val user = AuthUser("Ann", "u1")
    private val credential = "123e4567-e89b-12d3-a456-426614174000." + "a".repeat(43)
    private val rotated = "123e4567-e89b-12d3-a456-426614174001." + "b".repeat(43)

    /**
     * Builds a three-part token whose middle part is unpadded base64url JSON holding only exp. The
     * outer parts are placeholders.
     */
    private fun token(exp: Long) =
        "h." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"exp":$exp}""".toByteArray()) + ".s"

    private fun envelope(code: String, status: Int) = """{"code":"$code","details":{},"retry":"never","status":$status}"""

    private suspend fun signedIn(transport: HTTPTransport, vault: SecureStore = MemorySecureStore()): SessionStore {
        val api = AuthApi(transport, RequestFactory(Contour("app.example", "lifeos-prod"), ClientIdentity("desktop", "1.6.0", "2")))
        // Adopts a session whose token expired at exp 1, so the first validAccessToken call has to
        // refresh.
        return SessionStore(api, vault, logger).also { it.adopt(IssuedSession(AuthSession(token(1), user = user), credential)) }
    }

    @Test
    fun pkceChallengeIsTheUnpaddedS256OfTheVerifier() {
        // A fixed verifier with its expected challenge. Generated verifiers must pass the
        // credential check and differ on each call.
        assertEquals("ZNaPzh2pVVdMmFNxitxpn-jq1lL_SX9e1VVS1tUK8ic", PKCE("dBjftJeZ4CVP-mJ92K4NaJ3sjyxYh3MScqo8tUVOyTM").challenge)
        val fresh = PKCE.generate()
        assertTrue(PKCE.isValidCredential(fresh.verifier))
        assertNotEquals(fresh.verifier, PKCE.generate().verifier)
    }

    @Test
    fun concurrentCallersShareOneRefresh() = runBlocking {
        val scripted = ScriptedTransport()
        val gate = CompletableDeferred<Unit>()
        // Holds every send until the gate opens, so all callers are waiting before the refresh can
        // answer.
        val held = object : HTTPTransport by scripted {
            override suspend fun send(request: HTTPRequest): HTTPResponse {
                gate.await()
                return scripted.send(request)
            }
        }
        val session = signedIn(held)
        val fresh = token(4_102_444_800)
        scripted.enqueue(200, """{"accessToken":"$fresh","user":{"displayName":"Ann","id":"u1"}}""", cookies = mapOf("lifeos_refresh" to rotated))
        val callers = List(3) { async { session.validAccessToken() } }
        // Gives the three callers time to reach the refresh before it is released.
        delay(200)
        gate.complete(Unit)
        assertEquals(List(3) { fresh }, callers.awaitAll())
        // Exactly one refresh went out, carrying the stored credential as its cookie.
        val refresh = scripted.requests.single()
        assertEquals("/api/auth/refresh", refresh.url.path)
        assertEquals("lifeos_refresh=$credential", refresh.header("Cookie"))
    }

    @Test
    fun rejectedOrUnrecoverablyStaleRefreshSignsOut() = runBlocking {
        // A session_invalid rejection signs out after one call, while an unrecoverable stale
        // answer also calls logout. Either way the vault's refresh entry is removed.
        for ((answer, paths) in listOf(
            envelope("session_invalid", 401) to listOf("/api/auth/refresh"),
            envelope(ApiError.refreshStaleCode, 409) to listOf("/api/auth/refresh", "/api/auth/logout"),
        )) {
            val transport = ScriptedTransport()
            val vault = MemorySecureStore()
            val session = signedIn(transport, vault)
            transport.enqueue(if (paths.size == 1) 401 else 409, answer)
            // Answers the logout call in the stale case and goes unused in the other.
            transport.enqueue(200, "{}")
            assertFailsWith<ApiError.SignInRequired> { session.validAccessToken() }
            assertEquals(SessionPhase.SignedOut, session.phases().value)
            assertNull(vault.read("lifeos.refresh.app.example"))
            assertEquals(paths, transport.requests.map { it.url.path })
        }
    }
}
