/*
 * Unit tests of shell rules: the open gate that holds a link until sign-in, routing of incoming
 * links, timing of a return from background, and isolated session steps. A memory log sink records
 * events so the tests can assert on what was logged.
 */
package life.lifeos.core.shell

import java.net.URI
import java.util.concurrent.CancellationException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.featurekit.AuthRedirects
import life.lifeos.core.navigation.ContactsRoute
import life.lifeos.core.navigation.DeepLinkRouter
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.shell.navigation.AppNavigator
import life.lifeos.core.shell.navigation.IncomingLinks
import life.lifeos.core.shell.navigation.LinkOutcome
import life.lifeos.core.shell.navigation.LinkOwner
import life.lifeos.core.shell.navigation.OAuthReturns
import life.lifeos.core.shell.navigation.OpenGate
import life.lifeos.core.shell.session.ForegroundReturn
import life.lifeos.core.shell.session.SessionStep
import life.lifeos.core.shell.session.runIsolated

class ShellRulesTest {
    private val sink = MemoryLogSink()
    private val logger = Logger("test", sink)

    @Test
    fun theOpenGateHoldsALinkUntilTheSameAccountSignsIn() {
        // A hand-driven clock read by the gate, so the test can move time past the hold limit
        // without waiting.
        var now = 0L
        val gate = OpenGate({ now }, logger)
        val opened = mutableListOf<String>()

        // Before any sign-in, submitted links are held, not run.
        gate.submit { opened += "first" }
        gate.submit { opened += "second" }
        assertEquals(emptyList(), opened)
        gate.signedIn("u1")
        // Only the latest link is held, and it runs once.
        assertEquals(listOf("second"), opened)
        // While an account is signed in, a submitted link runs at once.
        gate.submit { opened += "now" }
        assertEquals(listOf("second", "now"), opened)

        gate.signedOut()
        gate.submit { opened += "other account" }
        // A different account signing in does not run the link held since u1 signed out.
        gate.signedIn("u2")
        gate.signedOut()
        gate.submit { opened += "expired" }
        // Moving the clock one past HOLD_MILLIS makes the held link stale, so even the same
        // account u2 signing in again doesn't run it.
        now += OpenGate.HOLD_MILLIS + 1
        gate.signedIn("u2")
        assertEquals(listOf("second", "now"), opened)
    }

    @Test
    fun incomingLinksOpenOwnedLinksAndReportTheMissingOnes() {
        val navigator = AppNavigator()
        // Only a link whose host is contacts maps to a route; for every other host the router's
        // handler gives null.
        val router = DeepLinkRouter().apply { register("contacts") { if (it.host == "contacts") ContactsRoute else null } }
        // The links own one custom scheme and one https host; the OAuth lambda answers false
        // throughout the test.
        val links = IncomingLinks(LinkOwner("lifeos-prod", "app.example"), OAuthReturns(AuthRedirects()) { false }, router, navigator)

        // An owned-scheme link the router knows opens, and the navigator's primary route moves to
        // it.
        assertEquals(LinkOutcome.Opened(ContactsRoute), links.handle(URI("lifeos-prod://contacts")))
        assertEquals(ContactsRoute, navigator.primaryRoute)
        // An owned link with no route comes back as Missing carrying the link's text; for the
        // https host below, the text is host and path without the scheme.
        assertEquals(LinkOutcome.Missing("lifeos-prod://unknown/x"), links.handle(URI("lifeos-prod://unknown/x")))
        assertEquals(LinkOutcome.Missing("app.example/nowhere"), links.handle(URI("https://app.example/nowhere")))
        // With an explicit port the link is treated like the foreign host below: Unhandled, not
        // Missing.
        assertEquals(LinkOutcome.Unhandled, links.handle(URI("https://app.example:8443/nowhere")))
        assertEquals(LinkOutcome.Unhandled, links.handle(URI("https://other.example/contacts")))
        // carriesOAuthReturn recognises the callback path on the owned scheme.
        assertTrue(links.carriesOAuthReturn(URI("lifeos-prod://oauth/callback?code=1")))
        // No sign-in flow is waiting, so the return is held rather than dropped.
        assertEquals(LinkOutcome.OAuthCallbackHeld, links.handle(URI("lifeos-prod://oauth/callback?code=1")))
    }

    @Test
    fun aReturnFromBackgroundFreshensAfterHalfAMinuteAndRechecksTheRouteAfterFive() {
        val returns = ForegroundReturn()
        // The first return comes with no recorded leave and asks for neither action.
        assertEquals(false to false, returns.returned(1_000, routeFailed = false).let { it.recheckRoute to it.freshen })
        returns.left(0)
        // Left at 0 and back at 45,000 ms is past half a minute, so freshen is set, but short of
        // ROUTE_RECHECK_AFTER_MILLIS, so the route is not rechecked.
        assertEquals(false to true, returns.returned(45_000, routeFailed = false).let { it.recheckRoute to it.freshen })
        returns.left(0)
        // A failed route forces a recheck after only one second away, while one second is too
        // short to freshen.
        assertEquals(true to false, returns.returned(1_000, routeFailed = true).let { it.recheckRoute to it.freshen })
        returns.left(0)
        // Being away exactly ROUTE_RECHECK_AFTER_MILLIS already counts, and is also past the
        // freshen limit, so both are set.
        assertEquals(true to true, returns.returned(ForegroundReturn.ROUTE_RECHECK_AFTER_MILLIS, routeFailed = false).let { it.recheckRoute to it.freshen })
    }

    @Test
    fun aFailingSessionStepIsLoggedAndTheRestStillRun(): Unit = runBlocking {
        val ran = mutableListOf<String>()
        // The broken step sits between two working ones, showing that a failure neither stops the
        // steps after it nor undoes those before.
        val failed = runIsolated(
            listOf(
                SessionStep("first") { ran += "first" },
                SessionStep("broken") { error("boom") },
                SessionStep("last") { ran += "last" },
            ),
            logger,
        )
        // runIsolated returns the number of steps that failed.
        assertEquals(1, failed)
        assertEquals(listOf("first", "last"), ran)
        // The failure is logged as one session_step_failed event whose step field names the
        // failing step.
        assertEquals("broken", sink.events.single { it.name == "session_step_failed" }.fields["step"])
        // Cancellation is not isolated like other failures: it escapes runIsolated.
        assertFailsWith<CancellationException> {
            runIsolated(listOf(SessionStep("cancelled") { throw CancellationException("stop") }), logger)
        }
    }
}
