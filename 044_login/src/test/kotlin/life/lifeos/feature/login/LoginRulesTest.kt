/*
 * Drives the login feature from end to end over a scripted transport. Each test queues canned
 * server replies in the order the flow is expected to ask for them, then runs a LoginModel,
 * PasswordSetupModel or OAuthSignIn against a test LoginContext. It then checks the request paths,
 * the request bodies and the adopted sessions. One store shared by two contexts stands for a
 * device across an app restart. The last tests check pure rules without any network: callback
 * parsing, the sign-in progress chain, code digits and the resend window.
 */
package life.lifeos.feature.login

import java.net.URI
import java.time.Instant
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.ScriptedTransport
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.session.AuthApi
import life.lifeos.core.session.IssuedSession
import life.lifeos.core.session.MemorySecureStore
import life.lifeos.core.session.SecureStore
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.PasswordSetupStep
import life.lifeos.feature.login.rules.SignInMethod
import life.lifeos.feature.login.rules.SignInProgress
import life.lifeos.feature.login.rules.SignInStage

class LoginRulesTest {
    /**
     * Host and app scheme of the contour; every callback link in these tests uses the same scheme,
     * and parsing matches it without regard to case.
     */
    private val contour = Contour("app.example", "lifeos-prod")
    /**
     * Refresh credential built from a fixed identifier, a dot and 43 repeated letters; signedIn
     * hands it back as a cookie, and the tests compare it with what was adopted.
     */
    private val credential = "123e4567-e89b-12d3-a456-426614174000." + "a".repeat(43)
    /**
     * Session body returned by every successful sign-in in these tests.
     */
    private val session = """{"accessToken":"h.e30.s","user":{"displayName":"Ann","id":"u1"}}"""
    /**
     * Authorization code of 43 characters, placed into the callback links.
     */
    private val code = "c".repeat(43)

    /**
     * Test LoginContext with a real AuthApi over the scripted transport, a fixed clock, the UTC
     * zone, and in-memory records of adopted sessions and legal acceptance; the store can be
     * passed in so that two contexts share one attempt store.
     */
    private inner class Context(val transport: ScriptedTransport = ScriptedTransport(), store: SecureStore = MemorySecureStore()) : LoginContext {
        override val auth = AuthApi(transport, RequestFactory(contour, ClientIdentity("linux", "1.0", "1")))
        override val localizer = Localizer(CatalogLocale.En)
        override val logger = Logger("test", MemoryLogSink())
        // The extra buffer lets tryEmit hand up to four links to a slow collector without
        // suspending, which a non-suspending browser callback needs.
        val arrivals = MutableSharedFlow<URI>(extraBufferCapacity = 4)
        override val redirects = arrivals
        override val attempts = OAuthAttempts(store, logger)
        // Fixed clock, so stored attempts and resend windows are all judged against one instant.
        override val now = { Instant.parse("2026-01-01T12:00:00Z") }
        override val zone = ZoneOffset.UTC
        // Starts false so that the tests can see rememberLegalAccepted flip it.
        override var legalAcceptedBefore = false
        val adopted = mutableListOf<IssuedSession>()
        var held: URI? = null

        override fun rememberLegalAccepted() { legalAcceptedBefore = true }
        override suspend fun adopt(issued: IssuedSession) { adopted += issued }
        // Returns the held link and clears it, so a second call gets null.
        override fun heldRedirect(): URI? = held.also { held = null }

        // Queues a methods reply in which only password and google vary and e-mail is always
        // offered.
        fun methods(password: Boolean, google: Boolean = false) =
            transport.enqueue(200, """{"apple":false,"appleDevice":false,"email":true,"google":$google,"password":$password}""")
        // Queues a signed-in reply whose refresh cookie the adopted session is expected to carry.
        fun signedIn() = transport.enqueue(200, session, cookies = mapOf("lifeos_refresh" to credential))
        // Queues a refusal in the server's failure shape, with the given status and code and no
        // retry.
        fun refused(status: Int, code: String) =
            transport.enqueue(status, """{"code":"$code","details":{},"retry":"never","status":$status}""")
        // Request paths in send order with the /api prefix removed, so a test can compare the
        // whole call sequence.
        val paths get() = transport.requests.map { it.url.path.removePrefix("/api") }
    }

    /**
     * Runs the block with a model on its own supervisor scope, which is cancelled afterwards so
     * that work the model launched does not outlive the test.
     */
    private fun withModel(context: Context, block: suspend (LoginModel) -> Unit) = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try { block(LoginModel(context, scope)) } finally { scope.cancel() }
    }

    @Test
    fun `an unknown address signs up with an e-mail code and the session is adopted`() {
        val context = Context()
        // The queued replies match the four calls in order: the methods, the address lookup, the
        // code request (204) and the code check.
        context.methods(password = false)
        context.transport.enqueue(200, """{"account":"new"}""")
        context.transport.enqueue(204)
        context.signedIn()
        // Terms are accepted first inside the block; without that, submit sends nothing, as a
        // later test shows.
        withModel(context) { model ->
            model.acceptLegal(true)
            model.loadMethods()
            assertIs<MethodsState.Loaded>(model.state.value.methods)
            // The surrounding spaces are trimmed before the lookup, as the body check after the
            // run confirms.
            model.updateEmail("  ann@example.com ")
            model.submit()
            // The "new" lookup reply moves progress to a new account that asks for a code.
            assertTrue(model.state.value.progress.newAccount)
            assertTrue(model.state.value.progress.requestsCode)
            model.submit()
            assertTrue(model.state.value.progress.awaitingCode)
            // Sending a code starts a 60-second resend countdown.
            assertEquals(60, model.countdown.seconds.value)
            model.updateCode("12345")
            // Five digits still block submit; the sixth digit unblocks it.
            assertTrue(model.state.value.submitBlocked)
            model.updateCode("123456")
            model.submit()
        }
        assertEquals(listOf("/auth/methods", "/auth/email", "/auth/request-otp", "/auth/verify-otp"), context.paths)
        // Index 1 is the lookup request, and its body carries the trimmed address.
        assertTrue(String(context.transport.requests[1].body!!).contains("\"ann@example.com\""))
        // The credential from the reply's cookie becomes the adopted session's refresh credential.
        assertEquals(credential, context.adopted.single().refreshCredential)
    }

    @Test
    fun `a password sign-in shows a refusal and then signs in`() {
        val context = Context()
        // Password is available, so progress starts on the password method.
        context.methods(password = true)
        context.transport.enqueue(200, """{"account":"existing"}""")
        context.refused(401, "invalid_credentials")
        context.signedIn()
        withModel(context) { model ->
            model.acceptLegal(true)
            model.loadMethods()
            assertEquals(SignInMethod.Password, model.state.value.progress.method)
            model.updateEmail("ann@example.com")
            model.submit()
            // An existing account moves on to the sign-in stage.
            assertEquals(SignInStage.SignIn, model.state.value.progress.stage)
            assertTrue(model.state.value.submitBlocked, "an empty password is not sent")
            model.updatePassword("wrong-one")
            model.submit()
            // A 401 refusal gives error text and clears busy, which leaves the form usable.
            assertNotNull(model.state.value.errorText)
            assertFalse(model.state.value.busy)
            model.updatePassword("right-one")
            assertNull(model.state.value.errorText, "typing clears the error")
            model.submit()
        }
        assertEquals("/auth/password/login", context.paths.last())
        // Only the last, successful attempt adopts a session.
        assertEquals(1, context.adopted.size)
    }

    @Test
    fun `nothing is sent before the legal terms are accepted, and acceptance is remembered`() {
        val context = Context()
        // Only the methods reply is queued, and the final path check requires that nothing else is
        // sent.
        context.methods(password = false, google = true)
        var opened = false
        withModel(context) { model ->
            model.loadMethods()
            model.updateEmail("ann@example.com")
            model.submit()
            // The browser callback would set opened; it must not run before the terms are
            // accepted.
            model.providers.start(OAuthProvider.Google) { opened = true; true }
            // Each refused action adds one nudge, so the submit and the provider start make two.
            assertEquals(2, model.state.value.legalNudges)
            assertTrue(model.state.value.legalDemanded)
            model.acceptLegal(true)
            // Accepting clears the nudges and is stored through rememberLegalAccepted.
            assertEquals(0, model.state.value.legalNudges)
        }
        assertFalse(opened)
        assertEquals(listOf("/auth/methods"), context.paths)
        assertTrue(context.legalAcceptedBefore)
    }

    @Test
    fun `a password is reset by code, a rule-breaking password is not sent, and sign-in goes on`() {
        val context = Context()
        context.methods(password = true)
        // These replies serve the request (204), the verify (which returns a proof) and the
        // complete step, in that order.
        context.transport.enqueue(204)
        context.transport.enqueue(200, """{"proof":"p1"}""")
        context.transport.enqueue(200, """{"notificationDelivered":true}""")
        withModel(context) { model ->
            model.loadMethods()
            model.updateEmail("ann@example.com")
            model.startSetup(PasswordPurpose.Reset)
            assertNull(model.setup.value, "setup waits for the legal terms")
            model.acceptLegal(true)
            model.startSetup(PasswordPurpose.Reset)
            val setup = model.setup.value!!
            // The first submit on the e-mail step requests the code.
            setup.submit()
            assertEquals(PasswordSetupStep.Code, setup.state.value.progress.step)
            setup.updateCode("654321")
            setup.submit()
            assertEquals(PasswordSetupStep.Password, setup.state.value.progress.step)
            setup.updatePassword("short")
            setup.submit()
            // A password that is too short is refused locally with the rule text, and no request
            // goes out, as the final path list shows.
            assertEquals(context.localizer.passwordRuleText, setup.state.value.errorText)
            setup.updatePassword("a long passphrase")
            setup.submit()
            assertEquals(PasswordSetupStep.Done, setup.state.value.progress.step)
            // Going back from a finished setup closes it and returns to password sign-in.
            model.stepBack()
            assertNull(model.setup.value)
            assertEquals(SignInProgress(SignInMethod.Password, SignInStage.SignIn), model.state.value.progress)
        }
        assertEquals(listOf("/auth/methods", "/auth/password/request", "/auth/password/verify", "/auth/password/complete"), context.paths)
        val complete = String(context.transport.requests.last().body!!)
        // The complete body carries the proof from the verify step and the reset purpose.
        assertTrue(complete.contains("\"p1\"") && complete.contains("\"reset\""))
    }

    @Test
    fun `a refused proof sends the setup back to the e-mail step`() {
        val context = Context()
        context.transport.enqueue(204)
        context.transport.enqueue(200, """{"proof":"p1"}""")
        context.refused(400, "password_proof_invalid")
        // Built directly for enrollment, without a LoginModel; the third queued reply refuses the
        // proof at the complete step.
        val setup = PasswordSetupModel(context, PasswordPurpose.Enroll, "ann@example.com")
        runBlocking {
            setup.submit()
            setup.updateCode("654321")
            setup.submit()
            setup.updatePassword("a long passphrase")
            setup.submit()
        }
        // A refused proof restarts the setup at the e-mail step and clears the typed password.
        assertEquals(PasswordSetupStep.Email, setup.state.value.progress.step)
        assertEquals("", setup.state.value.password)
        assertNotNull(setup.state.value.errorText)
    }

    @Test
    fun `a provider sign-in redeems only its own return link with the attempt's verifier`() {
        val context = Context()
        context.signedIn()
        withModel(context) { model ->
            model.acceptLegal(true)
            var start: URI? = null
            // The browser callback receives the start URL and emits both return links
            // synchronously, before it returns true.
            model.providers.start(OAuthProvider.Google) { url ->
                start = url
                // The return link arrives as a second start of the app would hand it in.
                context.arrivals.tryEmit(URI("lifeos-prod://oauth/callback?provider=apple&error=access_denied"))
                // Only this link matches the attempt's provider; the earlier error link for the
                // other provider must be ignored and must not end the attempt.
                context.arrivals.tryEmit(URI("lifeos-prod://oauth/callback?provider=google&code=$code"))
                true
            }
            // Polls until a session is adopted, for at most five seconds.
            withTimeout(5_000) { while (context.adopted.isEmpty()) delay(10) }
            // The start URL carries a PKCE code challenge, and the matching verifier is expected
            // in the exchange body.
            assertTrue(start!!.path.endsWith("/auth/google/start") && start!!.query.contains("codeChallenge="))
        }
        // single() requires that the exchange is the only request, so the ignored link caused no
        // call.
        val exchange = context.transport.requests.single()
        assertTrue(exchange.url.path.endsWith("/auth/google/exchange"))
        assertTrue(String(exchange.body!!).contains("\"codeVerifier\""))
        assertNull(context.attempts.load(context.now()), "the attempt is cleared after the exchange")
    }

    @Test
    fun `a refused or orphaned return shows its reason`() {
        val context = Context()
        withModel(context) { model ->
            model.acceptLegal(true)
            model.providers.start(OAuthProvider.Google) {
                // An error link for the matching provider ends the attempt with the cancelled
                // text.
                context.arrivals.tryEmit(URI("lifeos-prod://oauth/callback?provider=google&error=access_denied"))
                true
            }
            withTimeout(5_000) { while (model.state.value.errorText == null) delay(10) }
            assertEquals(context.localizer.text(StringKeys.authOauthCancelled), model.state.value.errorText)
        }
        // A link held at launch, with no attempt stored for it.
        context.held = URI("lifeos-prod://oauth/callback?code=$code")
        val orphan = runBlocking { OAuthSignIn(context).resume() }
        // Without an attempt, the code is refused with ATTEMPT_LOST and never exchanged.
        assertEquals(OAuthOutcome.Refused(OAuthSignIn.ATTEMPT_LOST), orphan)
        assertTrue(context.transport.requests.isEmpty(), "no code is redeemed without an attempt")
    }

    @Test
    fun `an attempt left by a stopped app is resumed by the returning link`() {
        // One store shared by both contexts stands for the device's storage across the restart.
        val store = MemorySecureStore()
        val first = Context(store = store)
        runBlocking {
            // The sign-in stores its attempt and then waits for a return; cancelling it after 50
            // ms stops it as a killed app would, while the attempt stays stored.
            val stopped = launch { OAuthSignIn(first).signIn(OAuthProvider.Apple) { true } }
            delay(50)
            stopped.cancel()
        }
        val restarted = Context(store = store)
        restarted.signedIn()
        val outcome = runBlocking {
            // UNDISPATCHED runs resume up to its first suspension, so it is already collecting
            // before the emit; otherwise the link could be emitted with no collector and be lost.
            val resumed = async(start = CoroutineStart.UNDISPATCHED) { OAuthSignIn(restarted).resume() }
            restarted.arrivals.emit(URI("lifeos-prod://oauth/callback?code=$code"))
            resumed.await()
        }
        assertIs<OAuthOutcome.SignedIn>(outcome)
        // The exchange goes to the provider recorded in the stored attempt, even though the link
        // names no provider.
        assertTrue(restarted.transport.requests.single().url.path.endsWith("/auth/apple/exchange"))
    }

    @Test
    fun `only the contour's callback address is read as a return link`() {
        // The scheme matches without regard to case, and when the code parameter is repeated the
        // first one wins.
        assertEquals(OAuthCallback("google", "x", null), OAuthCallback.parse(URI("LIFEOS-PROD://oauth/callback?provider=google&code=x&code=y"), contour))
        // A different host, a different path or a different scheme is not read as a return link.
        assertNull(OAuthCallback.parse(URI("lifeos-prod://connector/callback?code=x"), contour))
        assertNull(OAuthCallback.parse(URI("lifeos-prod://oauth/other?code=x"), contour))
        assertNull(OAuthCallback.parse(URI("https://oauth/callback?code=x"), contour))
        // Query values are percent-decoded.
        assertEquals(OAuthCallback(null, "a b", null), OAuthCallback.parse(URI("lifeos-prod://oauth/callback?code=a%20b"), contour))
    }

    @Test
    fun `an invitation held at launch is previewed with its expiry, and a refusal says whether to retry`() {
        val context = Context()
        context.transport.enqueue(200, """{"expiresAt":"2026-03-01T10:00:00Z","inviterName":"Ann","organizationName":"Acme"}""")
        context.refused(404, "organization_invitation_not_found")
        val loaded = runBlocking { context.invitationPreview("a.b") }
        assertIs<InvitationPreviewState.Loaded>(loaded)
        assertEquals("Acme", loaded.preview.organizationName)
        // The expiry is formatted for display, and only the year is checked.
        assertTrue(loaded.expires!!.contains("2026"))
        // The token travels as the only query parameter.
        assertEquals("token=a.b", context.transport.requests.first().url.query)
        val failed = runBlocking { context.invitationPreview("a.b") }
        assertIs<InvitationPreviewState.Failed>(failed)
        // A refusal whose retry is "never" is marked as not retryable.
        assertFalse(failed.retryable)
    }

    @Test
    fun `the sign-in chain's rules`() {
        // Pure progress rules, checked without a model or a network.
        val start = SignInProgress.start(passwordAvailable = true)
        val existing = start.lookedUp(existing = true)
        assertEquals(SignInProgress(SignInMethod.Password, SignInStage.SignIn), existing)
        // Choosing code, sending it, going back and choosing password again returns exactly to the
        // start value.
        assertEquals(start, existing.choose(SignInMethod.Code).codeSent().back().choose(SignInMethod.Password))
        assertTrue(start.submitBlocked(" ", "", ""))
        assertFalse(existing.choose(SignInMethod.Code).submitBlocked("a@b", "", ""), "requesting a code needs no input")
        // Non-digits are dropped and the result is cut to six digits.
        assertEquals("123456", life.lifeos.feature.login.rules.CodeEntry.digits("12-34 5678"))
        val window = life.lifeos.feature.login.rules.ResendWindow().start(Instant.EPOCH, 2)
        // remaining rounds partial seconds up: with a 2-second window, 999 ms in leaves 1.001 s,
        // which rounds up to 2.
        assertEquals(2, window.remaining(Instant.EPOCH.plusMillis(999)))
        assertEquals(0, window.remaining(Instant.EPOCH.plusSeconds(2)))
    }
}
