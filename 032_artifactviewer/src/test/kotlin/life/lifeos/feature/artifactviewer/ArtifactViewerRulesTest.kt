/*
 * Tests for the artifact viewer. They cover quoting a text selection into the room's composer
 * draft, asking the agent about an artifact, picking a viewer by file type, and the pure geometry,
 * swipe and paging helpers. The inner Server fake serves a fixed three-line preview. It verifies a
 * requested text range by echoing the excerpt at those offsets, and it accepts room messages,
 * recording each one. Its drift value moves the verified end, so a test can make the verification
 * disagree with the request. The scope runs on Dispatchers.Unconfined, and the ask test joins the
 * scope's children to wait until each send has finished.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.IntSize
import java.nio.file.Files
import java.time.Instant
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import life.lifeos.core.artifacts.ArtifactEnvironment
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.ArtifactContextRequest
import life.lifeos.core.contracts.ArtifactContextSource
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.ArtifactSelectionText
import life.lifeos.core.contracts.ArtifactTextContextPreview
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.VerifiedArtifactContext
import life.lifeos.core.contracts.VerifiedArtifactContextSelectionText
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.PixelSize
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPRequest
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.SnapshotCache
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.core.sync.TimelineDirectory

class ArtifactViewerRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * Unconfined starts launched work right away on the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * The defaults are begun for account-1 before ComposerDrafts and IntentLedger are given them.
     */
    private val defaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * "Line one" and its newline take indices 0 to 8, so "The plan is ready." starts at 9.
     */
    private val text = "Line one\nThe plan is ready.\nLine three"

    @AfterTest
    fun end() = scope.cancel()

    /**
     * Every artifact gets id a1 and a size equal to the sample text's length; only name, mime and
     * kind vary.
     */
    private fun artifact(name: String, mime: String, kind: RoomArtifactKind = RoomArtifactKind.File) = RoomArtifact(
        bytes = text.length.toLong(), id = "a1", kind = kind, mime = mime, name = name, presentation = RoomArtifactPresentation.Requested,
        preview = ArtifactPreview.Absent, sha256 = "c".repeat(64), source = RoomArtifactSource.Agent,
    )

    /**
     * Artifact a1 seen from message m1 in room r1; the server routes below are fixed to those ids.
     */
    private val origin = ArtifactViewing(artifact("plan.txt", "text/plain"), "r1", "m1")

    /** The room's artifact and message routes: what the server verifies comes from what was asked. */
    private inner class Server : ApiClient {
        val sent = mutableListOf<SendRoomMessage>()
        // Added to the verified end offset. At 0.0 the server echoes the asked range; at 1.0 the
        // end is one past it.
        var drift = 0.0

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            val source = ArtifactContextSource(origin.artifact, "m1", "r1")
            return when ("${endpoint.method.rawValue} ${endpoint.path}") {
                "GET /rooms/r1/artifacts/a1/context-preview" -> ArtifactTextContextPreview(source, text, truncated = false)
                "POST /rooms/r1/artifacts/a1/context" -> {
                    // The request must hold a text selection; any other kind fails the cast.
                    val asked = contractJson.decodeFromString(ArtifactContextRequest.serializer(), body!!).selection as ArtifactSelectionText
                    // The excerpt is cut from the asked offsets, so it always matches what the
                    // client asked for.
                    val excerpt = text.substring(asked.start.toInt(), asked.end.toInt())
                    VerifiedArtifactContext(VerifiedArtifactContextSelectionText(asked.end + drift, 2.0, excerpt, asked.start, 2.0), source)
                }
                "POST /rooms/r1/messages" -> contractJson.decodeFromString(SendRoomMessage.serializer(), body!!).let {
                    sent += it
                    AcceptedRoomMessage(
                        message = RoomMessage(
                            author = RoomMessageAuthor(displayName = "Me", isSelf = true, kind = RoomMessageAuthorKind.Person),
                            clientRequestId = it.clientRequestId, createdAt = "2030-01-01T10:00:00Z", id = "m${sent.size + 1}",
                            role = RoomMessageRole.User, sequence = "${sent.size + 1}", text = it.text,
                        ),
                    )
                }
                else -> error("unexpected ${endpoint.method} ${endpoint.path}")
            } as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Any config fetch through this transport fails with "offline". Files go to a new temp
     * directory.
     */
    private fun artifacts(server: Server) = ArtifactServices(
        MessengerApi(server),
        ArtifactEnvironment(
            Contour("app.example", "lifeos"), ClientIdentity("desktop", "1.0", "1"),
            ClientConfigSource(object : HTTPTransport {
                override suspend fun send(request: HTTPRequest): HTTPResponse = error("offline")
                override suspend fun upload(request: HTTPRequest, body: ByteArray, progress: ((Double) -> Unit)?) = error("offline")
            }, RequestFactory(Contour("app.example", "lifeos"), ClientIdentity("desktop", "1.0", "1")), log),
        ),
        log,
        Files.createTempDirectory("viewer").toFile(),
    )

    @Test
    fun aQuotedSelectionLandsInTheRoomComposerOnlyWhenTheServerAgrees() = runBlocking {
        val server = Server()
        val drafts = ComposerDrafts(defaults)
        val model = ArtifactNoteModel(origin, ServerArtifactNoteApi(origin, artifacts(server)), NoteDestination(drafts, localizer, log))
        // Load fetches the context preview, whose text is the whole sample.
        model.load()
        assertEquals(text, model.preview!!.text)
        val start = text.indexOf("The plan")
        // A whitespace-only range never becomes a selection, and a blank note can't be inserted.
        assertNull(ArtifactNoteSelection.text(text, 8..9))
        // start..start + 18 reaches the end of the 18-character sentence "The plan is ready.".
        model.choose(ArtifactNoteSelection.text(text, start..start + 18))
        // A selection alone is not enough; the note is still blank.
        assertFalse(model.insert())
        model.editNote("  Check the dates  ")
        assertTrue(model.insert())
        val draft = drafts.text("r1")
        // The draft for room r1 holds the quoted sentence and the note.
        assertTrue("> The plan is ready." in draft && "Check the dates" in draft, draft)
        // A verified range that drifted from the asked one is refused and leaves the draft alone.
        server.drift = 1.0
        model.choose(ArtifactNoteSelection.text(text, 0..8))
        model.editNote("second")
        assertFalse(model.insert())
        // The failure shown is the localized context-integrity error.
        assertEquals(localizer.text(life.lifeos.core.strings.StringKeys.errorsArtifactContextIntegrity), model.failure!!.text)
        assertEquals(draft, drafts.text("r1"))
    }

    @Test
    fun askingTheAgentSendsATrimmedReplyOnceConsentIsGiven(): Unit = runBlocking {
        val server = Server()
        val sync = SyncDependencies(
            MessengerApi(server), SnapshotCache(Files.createTempDirectory("ask").toFile(), log), log,
            probe = { true }, io = Dispatchers.Unconfined, now = { Instant.parse("2030-01-01T10:00:00Z") }, sleeper = { }, scope = scope,
        )
        val model = AskModel(origin, TimelineDirectory(sync).timeline("r1"), IntentLedger(defaults), scope)
        val verdicts = mutableListOf<AskVerdict>()
        // A consent gate that is either always granted or always refused.
        fun gate(answer: Boolean) = object : AiConsentGate {
            override val granted = answer
            override suspend fun ensure() = answer
        }
        suspend fun ask(draft: String, consent: Boolean) {
            model.send(draft, gate(consent)) { verdicts += it }
            // Joining every child of the scope's job waits until the launched send has finished.
            scope.coroutineContext[Job]!!.children.forEach { it.join() }
        }
        // A blank draft and a refused consent both send nothing and report no verdict.
        ask("   ", true)
        ask("What is due?", false)
        assertTrue(server.sent.isEmpty() && verdicts.isEmpty())
        ask("  What is due?  ", true)
        ask("And after that?", true)
        // The padded draft is trimmed before it is sent.
        assertEquals(listOf("What is due?", "And after that?"), server.sent.map { it.text })
        // Every message replies to m1, the message the artifact was opened from.
        assertTrue(server.sent.all { it.replyToMessageId == "m1" })
        assertEquals(listOf<AskVerdict>(AskVerdict.Sent, AskVerdict.Sent), verdicts)
    }

    @Test
    fun eachArtifactOpensInTheViewerThatFitsIt() {
        // Each type is picked from the mime and name given; the second argument is false in every
        // case.
        assertEquals(ViewerContent.Pdf, ViewerContent.of(artifact("a.pdf", "application/pdf"), false))
        assertEquals(ViewerContent.Markdown, ViewerContent.of(artifact("notes.md", "text/markdown"), false))
        assertEquals(ViewerContent.Text, ViewerContent.of(artifact("plan.txt", "text/plain"), false))
        assertEquals(ViewerContent.Table, ViewerContent.of(artifact("rows.csv", "text/csv"), false))
        assertEquals(ViewerContent.Image, ViewerContent.of(artifact("p.png", "image/png"), false))
    }

    @Test
    fun selectionsAndGesturesStayInsideThePage() {
        // In a 200x100 view, x 250 and y -10 fall outside and are clamped to 1.0 and 0.0. The
        // natural width comes from the 800-pixel page.
        val point = ArtifactNoteSelection.point(Offset(250f, -10f), IntSize(200, 100), PixelSize(800, 400))
        assertEquals(1.0 to 0.0, point.x to point.y)
        assertEquals(800.0, point.measurement.naturalWidth)
        // Corners (200,50) and (100,150) in a 400x200 view span x 100..200 and y 50..150. That
        // gives x 0.25, y 0.25, width 0.25 and height 0.5, whichever corner comes first.
        val region = assertNotNull(ArtifactNoteSelection.region(Offset(200f, 50f), Offset(100f, 150f), IntSize(400, 200)))
        assertEquals(listOf(0.25, 0.25, 0.25, 0.5), listOf(region.x, region.y, region.width, region.height))
        // Corners with the same x make a region with no width, so none is made.
        assertNull(ArtifactNoteSelection.region(Offset(10f, 10f), Offset(10f, 90f), IntSize(400, 200)))
        // "12,5" is read with a comma as the decimal mark, so 12.5 percent becomes 0.125.
        assertEquals(0.125, ArtifactNoteSelection.percentages(listOf("12,5", "0", "50", "50"))!!.x)
        // An x of 80 plus a width of 30 goes past 100 percent, so it is refused. A value that is
        // not a number is refused too.
        assertNull(ArtifactNoteSelection.percentages(listOf("80", "0", "30", "10")))
        assertNull(ArtifactNoteSelection.percentages(listOf("x", "0", "30", "10")))
        // A first value of 181 against 1000 dismisses on its own. 100 with a third value of 500
        // does not, while 10 with -1300 does. A second value of 0 never dismisses.
        assertTrue(SwipeDismiss.dismisses(181f, 1000f, 0f))
        assertFalse(SwipeDismiss.dismisses(100f, 1000f, 500f))
        assertTrue(SwipeDismiss.dismisses(10f, 1000f, -1300f))
        assertFalse(SwipeDismiss.dismisses(500f, 0f, 5000f))
        // Right from index 0 of 3 goes to 1. Right from the last index and left from the first
        // both give null.
        assertEquals(1, MediaPaging.step(0, 3, Key.DirectionRight))
        assertNull(MediaPaging.step(2, 3, Key.DirectionRight))
        assertNull(MediaPaging.step(0, 3, Key.DirectionLeft))
    }
}
