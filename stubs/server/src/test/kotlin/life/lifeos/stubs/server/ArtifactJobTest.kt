package life.lifeos.stubs.server

import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.ZipInputStream
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.artifacts.ArtifactEnvironment
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.DocumentPhase
import life.lifeos.core.artifacts.offersPptx
import life.lifeos.core.artifacts.SiteReceiptCheck
import life.lifeos.core.artifacts.SiteRoutes
import life.lifeos.core.artifacts.SiteTemplate
import life.lifeos.core.artifacts.UiTreeCheck
import life.lifeos.core.artifacts.UiTreeVerdict
import life.lifeos.core.contracts.AgentVariableScope
import life.lifeos.core.contracts.CurrencySnapshot
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.format.NumberText
import life.lifeos.core.contracts.PublishSite
import life.lifeos.core.contracts.PublishedSiteStatus
import life.lifeos.core.contracts.PutAgentVariableInput
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.SitePublicationStatus
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.UiTemplateAction
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.artifactPptx
import life.lifeos.core.sync.artifactUi
import life.lifeos.feature.agentvariablesartifact.AgentVariablesApi
import life.lifeos.feature.artifactviewer.ArtifactNoteModel
import life.lifeos.feature.artifactviewer.ArtifactNoteSelection
import life.lifeos.feature.artifactviewer.NoteDestination
import life.lifeos.feature.artifactviewer.ServerArtifactNoteApi
import life.lifeos.feature.artifactviewer.ViewerContent
import life.lifeos.feature.currencyartifact.CurrencyText
import life.lifeos.feature.currencyartifact.CurrencyWriting
import life.lifeos.feature.fileartifact.FileCardKind
import org.junit.jupiter.api.Test

/** The jobs on the files the agent makes, through the program's own classes, against the local server. */
class ArtifactJobTest {
    @Test
    fun `a note the agent wrote is quoted into the composer, and a site it made is published and withdrawn`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val note = made(alice, room, "note Line one;The plan is ready.;Line three")
            val artifacts = services(alice, server)
            val drafts = ComposerDrafts(AccountDefaults("127.0.0.1", alice.logger, MemoryKeyValueStore()).also { it.begin("alice") })
            val model = ArtifactNoteModel(note, ServerArtifactNoteApi(note, artifacts), NoteDestination(drafts, Localizer(CatalogLocale.En), alice.logger))
            model.load()
            val text = model.preview!!.text
            assertEquals("Line one\nThe plan is ready.\nLine three", text)
            model.choose(ArtifactNoteSelection.text(text, text.indexOf("The")..text.indexOf("The") + 18))
            model.editNote("Check the dates")
            assertTrue(model.insert())
            assertTrue("> The plan is ready." in drafts.text(room) && "Check the dates" in drafts.text(room), drafts.text(room))

            val site = made(alice, room, "site Trip plan;Day one: the museum")
            val routes = SiteRoutes(alice.api)
            // The site's card is drawn from the server's template: publish, then withdraw once live.
            suspend fun toggle() = alice.messenger.artifactUi(room, site.id, null, "en")!!.tree!!.let { tree ->
                assertTrue(UiTreeCheck.verdict(tree, SiteTemplate.actions, SiteTemplate.trusted) is UiTreeVerdict.Drawable)
                tree.nodes.single { it.type == "Button" }.action!!.single() as UiActionCustom
            }
            assertEquals(UiTemplateAction.PublishSite.raw, toggle().name)
            val first = PublishSite(site.id, "publish-1", 0.0)
            val published = SiteReceiptCheck(room, site.artifact, first).verify(routes.publish(room, first))
            assertEquals(SitePublicationStatus.Published, published.status)
            assertEquals(JsonPrimitive(published.site.id), toggle().params!!["siteId"])
            assertEquals(listOf(published.site.id), routes.sites(room, null).sites.map { it.id })
            // A publication from a revision the site has moved past is refused.
            val stale = assertFailsWith<ApiError.Failure> { routes.publish(room, PublishSite(site.id, "publish-2", 0.0, published.site.id)) }
            assertEquals("site_revision_conflict", stale.failure.code)
            assertEquals(PublishedSiteStatus.Withdrawn, routes.withdraw(room, published.site.id).status)
        }
    }

    @Test
    fun `variables the agent saved are listed without their values, and one is replaced`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val card = made(alice, room, "variables API_TOKEN=first;REGION=eu")
            assertEquals("application/vnd.lifeos.agent-variables+json", card.artifact.mime)
            val api = AgentVariablesApi(alice.api)
            val listed = api.view(null).variables
            assertEquals(listOf("API_TOKEN", "REGION"), listed.map { it.name })
            val token = listed.first()
            val replaced = api.put("API_TOKEN", PutAgentVariableInput(agentId = token.agentId, scope = AgentVariableScope.Agent, value = "second"))
            assertEquals(token.id, replaced.id)
            val blank = assertFailsWith<ApiError.Failure> { api.put("API_TOKEN", PutAgentVariableInput(scope = AgentVariableScope.Agent, value = " ")) }
            assertEquals("agent_variable_value_required", blank.failure.code)
        }
    }

    @Test
    fun `a deck and a page the agent made read as documents, and the deck comes down as a PPTX`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val artifacts = services(alice, server)
            val deck = made(alice, room, "deck Launch plan;Goals: ship in May;Budget: ten thousand")
            assertTrue(deck.offersPptx())
            val slides = DocumentPhase.of(deck, artifacts.programs.read(room, deck.artifact), alice.logger) as DocumentPhase.Ready
            assertTrue(slides.deck)
            val page = made(alice, room, "page Trip notes;Day one: the museum")
            val sections = DocumentPhase.of(page, artifacts.programs.read(room, page.artifact), alice.logger) as DocumentPhase.Ready
            assertEquals(false, sections.deck)
            assertEquals(false, page.offersPptx())
            val pptx = ZipInputStream(alice.messenger.artifactPptx(room, deck.id).body.inputStream()).use { zip ->
                generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
            }
            assertTrue("ship in May" in pptx.getValue("ppt/slides/slide1.xml") && "Budget" in pptx.getValue("ppt/slides/slide2.xml"))
            assertEquals(
                "artifact_pptx_unsupported",
                assertFailsWith<ApiError.Failure> { alice.messenger.artifactPptx(room, page.id) }.failure.code,
            )
        }
    }

    @Test
    fun `files the agent made take their cards and viewers, and a rate from an unknown source is not shown`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val artifacts = services(alice, server)
            assertEquals(FileCardKind.Audio, FileCardKind.of(made(alice, room, "audio Morning bell").artifact))
            assertEquals(FileCardKind.Code, FileCardKind.of(made(alice, room, "code hello.py;print('hi')").artifact))
            assertEquals(FileCardKind.File, FileCardKind.of(made(alice, room, "file data.bin;raw").artifact))
            assertEquals(FileCardKind.Video, FileCardKind.of(made(alice, room, "video Sunrise;Noon").artifact))
            val docx = made(alice, room, "docx Minutes;We agreed.").artifact
            assertEquals(ViewerContent.Docx, ViewerContent.of(docx, hasNativeCard = false))
            val localizer = Localizer(CatalogLocale.En)
            val writing = CurrencyWriting(localizer, NumberText(localizer)) { it.toString() }
            suspend fun face(text: String) = made(alice, room, text).let { quote ->
                val snapshot = artifacts.downloads.content(room, quote.artifact).decodeToString()
                CurrencyText.face(contractJson.decodeFromString(CurrencySnapshot.serializer(), snapshot), writing)
            }
            assertTrue(face("currency 100 USD EUR 0.92") != null)
            assertEquals(null, face("currency 100 USD EUR 0.92 local"))
        }
    }

    private fun services(client: MessengerJobTest.Client, server: StubServer): ArtifactServices {
        val contour = Contour("127.0.0.1", "lifeos-prod", origin = server.origin)
        val identity = ClientIdentity("linux", "1.6.0", "2")
        return ArtifactServices(
            client.messenger,
            ArtifactEnvironment(contour, identity, ClientConfigSource(OkHttpTransport(), RequestFactory(contour, identity), client.logger)),
            client.logger,
            Files.createTempDirectory("artifacts").toFile(),
        )
    }
}

/** Asks the main room's agent for a file and waits for the answer that carries it. */
internal suspend fun made(client: MessengerJobTest.Client, room: String, text: String): ArtifactViewing {
    val run = client.messenger.send(room, SendRoomMessage(clientRequestId = text, text = text)).execution!!.id
    return withTimeout(15.seconds) {
        var answer = client.messenger.room(room).messages.firstOrNull { it.executionId == run }
        while (answer == null) {
            delay(100)
            answer = client.messenger.room(room).messages.firstOrNull { it.executionId == run }
        }
        ArtifactViewing(answer.artifacts!!.single(), room, answer.id)
    }
}
