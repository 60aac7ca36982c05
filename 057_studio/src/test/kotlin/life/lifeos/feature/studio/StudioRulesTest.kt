/*
 * Runs the Studio model end to end against a local server over real HTTP. Each test signs an
 * account in by reading the mailed code, then builds the model from the program's own core
 * services. The tests then check how a picture job is launched, followed, cancelled and
 * relaunched, and how the library lists it. They also check how scenario actions seed the main
 * room's draft. The scope and server belong to one test instance and are torn down after each
 * test. The last test is pure and checks how a generation draft keeps to capability limits.
 */
package life.lifeos.feature.studio

import java.nio.file.Files
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.artifacts.ArtifactEnvironment
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.contracts.MediaJobStatus
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.HTTPRequest
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.session.AuthApi
import life.lifeos.core.session.MemorySecureStore
import life.lifeos.core.session.SessionStore
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.TaskSleeper
import life.lifeos.feature.studio.model.GenerationDraft
import life.lifeos.feature.studio.model.JobView
import life.lifeos.feature.studio.model.QuickAction
import life.lifeos.feature.studio.model.StudioModel
import life.lifeos.feature.studio.model.Work
import life.lifeos.feature.studio.model.jobView
import life.lifeos.stubs.server.StubServer

/** The Studio's jobs through its own model and API, against the local server, and the rules they rest on. */
class StudioRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * Unconfined runs launched coroutines on the calling thread until their first suspension, so
     * work the model starts proceeds inline inside runBlocking. SupervisorJob keeps one failed
     * child from cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * begin opens the store for one account before anything reads it. The same object backs
     * Services and the ComposerDrafts that the scenario test reads back, so both see the same
     * saved drafts.
     */
    private val defaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }
    /**
     * The server puts each outgoing mail here; studio() blocks on take() until the sign-in mail
     * arrives.
     */
    private val mails = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port; server.origin then carries it into the request
     * factory.
     */
    private val server = StubServer(mail = mails::put).also { it.start(0) }

    @AfterTest
    fun end() {
        // The scope is cancelled before the server closes, so coroutines the model started stop
        // before their endpoint goes away.
        scope.cancel()
        server.close()
    }

    /** A signed-in account's Studio, joined as the app joins it (with no catalogue and no navigator). */
    private fun studio(): StudioModel {
        val transport = OkHttpTransport()
        val factory = RequestFactory(Contour("127.0.0.1", "lifeos-prod", origin = server.origin), ClientIdentity("linux", "1.6.0", "2"))
        val auth = AuthApi(transport, factory)
        val session = SessionStore(auth, MemorySecureStore(), log)
        // Sign-in: requestCode makes the server mail a code, and the regex takes the digits after
        // "code is " (a mail containing "code is 123456" yields "123456"). verifyCode exchanges
        // the code and adopt stores the session. take() waits with no limit if no mail ever
        // arrives.
        runBlocking {
            auth.requestCode("alice@example.test")
            session.adopt(auth.verifyCode("alice@example.test", Regex("code is (\\d+)").find(mails.take())!!.groupValues[1]))
        }
        // AuthorizedApiClient sends every Studio and messenger call with the adopted session.
        return StudioModel(Services(AuthorizedApiClient(transport, factory, session, UpgradeMonitor(), log)))
    }

    /**
     * Fills the Studio's ports with real core objects; the navigator and both room lookups return
     * null, so the model runs with no catalogue and no navigation.
     */
    private inner class Services(client: AuthorizedApiClient) : StudioServices {
        override val defaults = this@StudioRulesTest.defaults
        override val api = MediaStudioApi(client)
        override val messenger = MessengerApi(client)
        override val logger = log
        override val navigator: Navigator? = null
        override val localizer = Localizer(CatalogLocale.En)
        override val intents = IntentLedger(defaults)
        override val drafts = ComposerDrafts(defaults)
        /**
         * The real clock in UTC; a null 24-hour preference leaves the clock style to the
         * formatter.
         */
        override val time = object : TimeEnvironment {
            override fun now(): Instant = Instant.now()
            override val zone: ZoneId = ZoneId.of("UTC")
            override val uses24HourClock: Boolean? = null
        }
        override val appScope = scope
        override val hints = HubWatchParts(SyncHub(), TaskSleeper(), log, scope)
        /**
         * Artifacts land in a fresh temp directory. The config source's transport throws on every
         * send and upload, so nothing reaches the network through it.
         */
        override val media = ArtifactServices(
            messenger,
            ArtifactEnvironment(
                Contour("app.example", "lifeos"), ClientIdentity("desktop", "1.0", "1"),
                ClientConfigSource(object : HTTPTransport {
                    override suspend fun send(request: HTTPRequest): HTTPResponse = error("offline")
                    override suspend fun upload(request: HTTPRequest, body: ByteArray, progress: ((Double) -> Unit)?) = error("offline")
                }, RequestFactory(Contour("app.example", "lifeos"), ClientIdentity("desktop", "1.0", "1")), log),
            ),
            log,
            Files.createTempDirectory("studio").toFile(),
        )
        /**
         * Consent always reads as granted, so ensure never holds back a generation.
         */
        override val aiConsent = object : AiConsentGate {
            override val granted = true
            override suspend fun ensure() = true
        }
        override fun roomTitle(roomId: String): String? = null
        override fun catalogMainRoomId(): String? = null
    }

    @Test
    fun aPromptBecomesAPictureThatTheLastLaunchFollowsAndTheLibraryAndTheRoomShow() = runBlocking {
        val model = studio()
        model.open()
        model.capability.load()
        model.library.start()
        // Only pictures are offered here: the video action opens no form.
        model.choose(QuickAction.Video)
        assertNull(model.form.value)
        model.choose(QuickAction.Image)
        val form = model.form.value!!
        // An empty prompt is refused on the spot and starts no job.
        form.submit()
        assertTrue(form.state.value.violations.promptMissing)
        assertNull(model.launch.state.value.job)
        // The padded prompt comes back later as "a red fox", so the spaces are trimmed before the
        // work is stored.
        form.setPrompt("  a red fox  ")
        form.submit()
        assertTrue(form.state.value.accepted)
        assertEquals(JobView.Outcome.Active, jobView(model.launch.state.value.job!!).outcome)
        // The card refetches the job when the server said it would be done, and the library follows.
        val done = withTimeout(20.seconds) { model.launch.state.first { it.job?.status == MediaJobStatus.Completed } }.job!!
        assertEquals(JobView.Outcome.Stored, jobView(done).outcome)
        // single also asserts that the library holds exactly one work.
        val work = withTimeout(10.seconds) { model.library.state.first { it.works.any { w -> w.readiness == Work.Readiness.Ready } } }.works.single()
        assertEquals("a red fox", work.prompt)
        assertEquals("image/png", work.artifact!!.mime)
        // The picture came to the room in a message that carries it, and its bytes are a PNG.
        val roomId = (model.phase.value as StudioModel.Phase.Ready).roomId
        val message = model.media.api.room(roomId).messages.single { it.id == work.messageId }
        assertEquals(work.artifact!!.id, message.artifacts!!.single().id)
        val bytes = model.media.api.artifactContent(roomId, work.artifact!!.id, download = false).body
        // A PNG file begins with one byte followed by the letters PNG, so bytes 1 to 3 spell it.
        assertEquals("PNG", String(bytes, 1, 3))
    }

    @Test
    fun theLastLaunchIsCancelledAndRelaunchedWithItsPrompt() = runBlocking {
        val model = studio()
        model.open()
        model.capability.load()
        model.library.start()
        model.choose(QuickAction.Image)
        model.form.value!!.apply { setPrompt("waves at dusk"); submit() }
        // Cancelling straight after submit stops the job that was just launched.
        model.launch.cancel()
        val stopped = jobView(model.launch.state.value.job!!)
        assertEquals(JobView.Outcome.Stopped, stopped.outcome)
        assertTrue(stopped.canRelaunch)
        assertFalse(stopped.canCancel)
        // The library lists the cancelled work as Failed rather than dropping it.
        assertEquals(Work.Readiness.Failed, model.library.state.value.works.single().readiness)
        model.dismissForm()
        // Relaunching from the launch's saved draft reopens the form with the same prompt.
        model.relaunch(model.launch.state.value.draft!!)
        assertEquals("waves at dusk", model.form.value!!.state.value.draft.prompt)
        model.launch.dismiss()
        assertNull(model.launch.state.value.job)
    }

    @Test
    fun theLibraryPagesMergesARefreshWithoutRepeatsAndFiltersByKind() = runBlocking {
        val model = studio()
        model.open()
        model.capability.load()
        model.choose(QuickAction.Image)
        val form = model.form.value!!
        // This creates 25 cancelled works with prompts "work 0" to "work 24" before the library
        // starts, so its first read sees all of them.
        repeat(25) {
            form.setPrompt("work $it")
            form.submit()
            model.launch.cancel()
        }
        model.library.start()
        // The first page holds 24 of the 25 works.
        assertEquals(24, model.library.state.value.works.size)
        model.library.more()
        // more() appends the one remaining work; the list runs newest first, from "work 24" down
        // to "work 0".
        assertEquals((24 downTo 0).map { "work $it" }, model.library.state.value.works.map { it.prompt })
        assertNull(model.library.state.value.nextCursor)
        form.setPrompt("work 25")
        form.submit()
        // refresh puts "work 25" at the front and repeats none of the 25 works already loaded,
        // giving 26 in all.
        model.library.refresh()
        assertEquals((25 downTo 0).map { "work $it" }, model.library.state.value.works.map { it.prompt })
        // Only pictures were made, so a Video filter leaves the list empty.
        model.library.choose(MediaKind.Video)
        assertTrue(model.library.state.value.works.isEmpty())
        model.library.reset()
        assertNull(model.library.state.value.filter)
        // reset drops the filter and reloads just the first page, so 24 works are listed again,
        // not 26.
        assertEquals(24, model.library.state.value.works.size)
    }

    @Test
    fun aScenarioActionSeedsTheMainRoomsDraft() = runBlocking {
        val model = studio()
        model.open()
        // Brief and then Post both write into the main room's draft: it starts with the brief text
        // and ends with the post text.
        model.choose(QuickAction.Brief)
        model.choose(QuickAction.Post)
        val roomId = (model.phase.value as StudioModel.Phase.Ready).roomId
        // A fresh ComposerDrafts over the same defaults reads back what the model saved.
        val draft = ComposerDrafts(defaults).text(roomId)
        val localizer = Localizer(CatalogLocale.En)
        assertTrue(draft.startsWith(localizer.text(StringKeys.studioDraftBrief)) && draft.endsWith(localizer.text(StringKeys.studioDraftPost)))
        assertNull(model.scenarioFailure.value)
    }

    @Test
    fun draftsKeepToTheCapabilityLimits() {
        // The capability allows only 4:3 and at most 6 seconds.
        val capability = MediaCapability(
            aspectRatios = listOf("4:3"), concurrentJobs = 1.0, kinds = listOf(MediaKind.Image, MediaKind.Video),
            maxArtifactBytes = 1.0, maxDurationSeconds = 6.0, models = emptyList(), operations = emptyList(),
        )
        // A starting video takes the first allowed aspect and the longest duration, written as the
        // text "6".
        val video = GenerationDraft.starting(MediaKind.Video, capability)
        assertEquals("4:3", video.aspect)
        assertEquals("6", video.duration)
        // Both "0" and "abc" break the duration rule and report its 6-second limit, while " 6 "
        // passes once trimmed.
        assertEquals(6, video.copy(prompt = "x", duration = "0").check(capability).durationLimit)
        assertEquals(6, video.copy(prompt = "x", duration = "abc").check(capability).durationLimit)
        assertFalse(video.copy(prompt = "x", duration = " 6 ").check(capability).any)
        val image = GenerationDraft(MediaKind.Image, prompt = "x", duration = "5")
        // An image draft skips the duration check, and its request body leaves durationSeconds
        // null even when a duration is set.
        assertNull(image.check(capability).durationLimit)
        assertNull(image.body("r1", "c1").durationSeconds)
    }
}
