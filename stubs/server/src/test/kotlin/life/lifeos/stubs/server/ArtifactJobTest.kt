package life.lifeos.stubs.server

import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.artifacts.ArtifactEnvironment
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.SiteReceiptCheck
import life.lifeos.core.artifacts.SiteRoutes
import life.lifeos.core.contracts.AgentVariableScope
import life.lifeos.core.contracts.PublishSite
import life.lifeos.core.contracts.PublishedSiteStatus
import life.lifeos.core.contracts.PutAgentVariableInput
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.SitePublicationStatus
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
import life.lifeos.feature.agentvariablesartifact.AgentVariablesApi
import life.lifeos.feature.artifactviewer.ArtifactNoteModel
import life.lifeos.feature.artifactviewer.ArtifactNoteSelection
import life.lifeos.feature.artifactviewer.NoteDestination
import life.lifeos.feature.artifactviewer.ServerArtifactNoteApi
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
            val contour = Contour("127.0.0.1", "lifeos-prod", origin = server.origin)
            val identity = ClientIdentity("linux", "1.6.0", "2")
            val artifacts = ArtifactServices(
                alice.messenger,
                ArtifactEnvironment(contour, identity, ClientConfigSource(OkHttpTransport(), RequestFactory(contour, identity), alice.logger)),
                alice.logger,
                Files.createTempDirectory("artifacts").toFile(),
            )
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
            val first = PublishSite(site.id, "publish-1", 0.0)
            val published = SiteReceiptCheck(room, site.artifact, first).verify(routes.publish(room, first))
            assertEquals(SitePublicationStatus.Published, published.status)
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

    /** Asks the main room's agent for a file and waits for the answer that carries it. */
    private suspend fun made(client: MessengerJobTest.Client, room: String, text: String): ArtifactViewing {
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
}
