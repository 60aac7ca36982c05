/*
 * Checks the realtime service against scripted answers: credential issue and renewal, the
 * reconnection backoff, and which disconnect codes and credential failures lead to a reconnect
 * wait. The sleeper records each wait and then hangs, so a test sees the first retry wait without
 * any retry running.
 */
package life.lifeos.core.realtime

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.RealtimeConnection
import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.ScriptedTransport
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub

class RealtimeRulesTest {
    private val logger = Logger("test", MemoryLogSink())
    private val transport = ScriptedTransport()
    /**
     * The token provider always returns the same token, so only the scripted answers steer each
     * case.
     */
    private val api = AuthorizedApiClient(
        transport,
        RequestFactory(Contour("app.example", "lifeos-prod"), ClientIdentity("desktop", "1.6.0", "2")),
        object : AccessTokenProvider {
            override suspend fun validAccessToken() = "a"
            override suspend fun renewAfterRejection(rejected: String) = "a"
            override val contextGeneration = 0L
        },
        UpgradeMonitor(),
        logger,
    )

    /** Records every wait and never wakes, so nothing retries behind the test's back. */
    private val sleeper = object : Sleeper {
        val slept = mutableListOf<Duration>()
        override suspend fun sleep(duration: Duration) {
            slept += duration
            awaitCancellation()
        }
    }

    /**
     * Enqueues one credentials answer. Callers vary the channel and token to tell issues and
     * renewals apart.
     */
    private fun answer(channel: String = "user#1", token: String = "t1") =
        transport.enqueue(200, """{"url":"ws://127.0.0.1/ws","channel":"$channel","token":"$token","expiresAt":"2030-01-01T00:00:00Z","iceServers":[]}""")

    private fun envelope(code: String, status: Int) = """{"code":"$code","details":{},"retry":"never","status":$status}"""

    @Test
    fun credentialsComeFromTheServerAndRenewOnlyForTheSameStream() = runBlocking {
        answer()
        val connection = RealtimeCredentials.issue(api)
        assertEquals(listOf("ws://127.0.0.1/ws", "user#1", "t1"), listOf(connection.url, connection.channel, connection.token))
        assertEquals("/api/realtime/token", transport.requests.single().url.path)
        answer(token = "t2")
        // The new answer has the same channel, so renewal hands back the new token.
        assertEquals(TokenOutcome.Token("t2"), RealtimeCredentials.renew(api, connection))
        answer(channel = "user#2")
        // A different channel means a different stream, so the renewal is refused rather than
        // switched.
        assertEquals(TokenOutcome.Unauthorized, RealtimeCredentials.renew(api, connection))
        transport.enqueue(426, envelope(ApiError.upgradeCode, 426))
        // An upgrade-required answer also ends renewal as Unauthorized.
        assertEquals(TokenOutcome.Unauthorized, RealtimeCredentials.renew(api, connection))
    }

    @Test
    fun backoffDoublesToItsCapAndStartsOverOnceForgotten() {
        val reconnection = Reconnection(sleeper)
        // The delay doubles from 1 s. The next step, 32 s, is over the cap and becomes 30, and it
        // stays there.
        assertEquals(listOf(1, 2, 4, 8, 16, 30, 30), List(7) { reconnection.nextDelay().inWholeSeconds.toInt() })
        reconnection.forgetFailures()
        assertEquals(1.seconds, reconnection.nextDelay())
    }

    private fun service(vararg events: TransportEvent): Pair<RealtimeService, MutableList<String>> {
        val opened = mutableListOf<String>()
        val factory = object : RealtimeTransportFactory {
            override fun make() = object : RealtimeTransport {
                // Each open records the token it was given and replays the scripted events, then
                // the flow completes.
                override fun open(url: String, token: String, refreshToken: suspend () -> TokenOutcome): Flow<TransportEvent> =
                    flowOf(*events).also { opened += token }
                override fun reconnect() = Unit
                override fun close() = Unit
            }
        }
        // All services in a test share one sleeper, so waits add up across them until cleared.
        return RealtimeService(api, SyncHub(), factory, logger, sleeper) to opened
    }

    /**
     * Polls every 10 ms and fails the test after 5 s.
     */
    private suspend fun settle(done: () -> Boolean) = withTimeout(5_000) { while (!done()) delay(10) }

    @Test
    fun disconnectCodesDecideBetweenReopeningAndStayingDown() = runBlocking {
        answer()
        // Close code 3503 sets the revoked signal and goes Offline, with no 1 s reconnect wait.
        val (revoked, opened) = service(TransportEvent.Connected, TransportEvent.Disconnected(3503, "revoked"))
        revoked.start()
        settle { revoked.sessionRevoked.latest != null }
        assertEquals(ConnectionStatus.Offline, revoked.status.latest)
        assertEquals(listOf("t1"), opened)
        assertTrue(1.seconds !in sleeper.slept)
        revoked.stop()

        answer()
        // Code 1006 leads to the first backoff wait of 1 s.
        val (dropped, _) = service(TransportEvent.Connected, TransportEvent.Disconnected(1006, "gone"))
        dropped.start()
        settle { 1.seconds in sleeper.slept }
        dropped.stop()
    }

    @Test
    fun credentialFailuresRetryUnlessTheSessionOrVersionEnded() = runBlocking {
        // A 503 while fetching credentials goes Offline and waits 1 s before retrying.
        transport.enqueue(503)
        val (flaky, _) = service()
        flaky.start()
        settle { 1.seconds in sleeper.slept }
        assertEquals(ConnectionStatus.Offline, flaky.status.latest)
        flaky.stop()

        // Cleared so that the emptiness check below covers only the outdated service.
        sleeper.slept.clear()
        transport.enqueue(426, envelope(ApiError.upgradeCode, 426))
        val (outdated, opened) = service()
        outdated.start()
        // An upgrade-required answer leaves the service Idle, with no wait and no transport
        // opened.
        assertEquals(ConnectionStatus.Idle, outdated.status.latest)
        assertEquals(emptyList(), sleeper.slept)
        assertEquals(emptyList(), opened)
    }
}
