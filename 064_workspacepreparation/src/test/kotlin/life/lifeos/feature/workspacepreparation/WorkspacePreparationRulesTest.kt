/*
 * Checks how WorkspacePreparation turns scripted allocation answers into views and requests. The
 * Sleeper handed to PreparationClock takes the place of waiting: it moves a fake clock by each
 * requested pause, records the view showing at that moment into seen, and pauses only a few real
 * milliseconds. watching runs watch() in a child coroutine until a condition on the current view
 * holds, with a five-second real limit, then runs a follow-up step and always cancels the watcher.
 */
package life.lifeos.feature.workspacepreparation

import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.ScriptedTransport
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.sync.Sleeper

class WorkspacePreparationRulesTest {
    private val logger = Logger("test", MemoryLogSink())
    private val transport = ScriptedTransport()
    private val tokens = object : AccessTokenProvider {
        override suspend fun validAccessToken() = "token"
        override suspend fun renewAfterRejection(rejected: String) = "token"
        override val contextGeneration = 0L
    }
    private val client = AuthorizedApiClient(
        transport,
        RequestFactory(Contour("app.example", "lifeos-prod"), ClientIdentity("linux", "1.0", "1")),
        tokens,
        UpgradeMonitor(),
        logger,
    )
    /**
     * Starts at EPOCH and moves only through the sleeper, so the waiting counts in the views
     * follow the pauses asked for, not wall time.
     */
    private var clock = Instant.EPOCH
    private val seen = mutableListOf<PreparationView>()
    /**
     * lateinit breaks a cycle: the sleeper's lambda reads preparation, while preparation is built
     * from the sleeper in init, after the properties above exist.
     */
    private lateinit var preparation: WorkspacePreparation
    private val sleeper = Sleeper { duration ->
        clock = clock.plusMillis(duration.inWholeMilliseconds)
        seen += preparation.view.value
        // A short real pause, so the test's own steps run between the polls.
        delay(5)
    }

    init {
        preparation = WorkspacePreparation(PreparationApi(client), PreparationClock(sleeper) { clock }, logger)
    }

    private val paths get() = transport.requests.map { "${it.method.rawValue} ${it.url.path.removePrefix("/api")}" }

    private fun watching(until: (PreparationView) -> Boolean, then: suspend () -> Unit = {}) = runBlocking {
        val watch = launch { preparation.watch() }
        try {
            withTimeout(5_000) { while (!until(preparation.view.value)) delay(1) }
            then()
        } finally {
            // Without this cancel, runBlocking would keep waiting for watch() to end by itself.
            watch.cancel()
        }
    }

    @Test
    fun `a first install waits with a counting view until the box is ready, then continue hides it`() {
        // Answers are served in order: first a first install that has been provisioning for 10 s,
        // then a ready box.
        transport.enqueue(200, """{"firstInstall":true,"state":"provisioning","waitedSeconds":10}""")
        transport.enqueue(200, """{"state":"ready"}""")
        watching({ it == PreparationView.Ready })
        // 10 comes from the first answer; the later counts grow with the fake clock while no new
        // request goes out.
        val waited = seen.filterIsInstance<PreparationView.Waiting>().map { it.waitedSeconds }
        assertEquals(listOf(10.0, 11.0, 12.0), waited, "the count goes on between polls")
        assertEquals(listOf("GET /runtime/allocation", "GET /runtime/allocation"), paths)
        preparation.close()
        assertEquals(PreparationView.Hidden(boxReady = true), preparation.view.value)
    }

    @Test
    fun `a failed allocation is retried, and a failure after a retry asks for support`() {
        transport.enqueue(200, """{"firstInstall":true,"state":"failed"}""")
        transport.enqueue(204)
        transport.enqueue(200, """{"state":"failed"}""")
        watching({ it is PreparationView.Failed }) {
            // A first failure offers a retry but not support; only a failure after retry() turns
            // support on.
            assertEquals(PreparationView.Failed(retrying = false, support = false), preparation.view.value)
            preparation.retry()
            withTimeout(5_000) { while ((preparation.view.value as? PreparationView.Failed)?.support != true) delay(1) }
        }
        // Only the first three requests are checked, and the retry POST sits between the two
        // polls.
        assertEquals(listOf("GET /runtime/allocation", "POST /runtime/allocation/retry", "GET /runtime/allocation"), paths.take(3))
    }

    @Test
    fun `a ready box that was not a first install never shows the overlay`() {
        transport.enqueue(200, """{"firstInstall":false,"state":"ready"}""")
        // The 20 ms pause leaves the watcher time to poll again; one recorded request shows that
        // it stopped after the ready answer.
        watching({ it == PreparationView.Hidden(boxReady = true) }) { delay(20) }
        assertEquals(1, transport.requests.size, "polling stops while nobody waits")
    }

    @Test
    fun `the progress bar rises over the expected wait and stops short of full`() {
        // These pin the middle of the mapping, its clamps at CEILING and at 0, and 150 s as the
        // inclusive point where long starts.
        assertEquals(50, PreparationProgress.percent(60.0))
        assertEquals(PreparationProgress.CEILING, PreparationProgress.percent(200.0))
        assertEquals(0, PreparationProgress.percent(-5.0))
        assertTrue(PreparationProgress.long(150.0))
        assertFalse(PreparationProgress.long(149.9))
    }
}
