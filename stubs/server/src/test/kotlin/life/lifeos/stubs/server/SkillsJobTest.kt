package life.lifeos.stubs.server

import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandResultSkillsInstall
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.featurekit.agents.AgentDeletionApi
import life.lifeos.core.featurekit.connectors.ConnectorBrowser
import life.lifeos.core.featurekit.connectors.ConnectorBrowserParts
import life.lifeos.core.featurekit.connectors.ConnectorLinks
import life.lifeos.core.featurekit.connectors.ConnectorReturnLink
import life.lifeos.core.featurekit.connectors.ConnectorTarget
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.network.ApiError
import life.lifeos.feature.agents.AgentsApi
import life.lifeos.feature.skills.SkillsApi
import org.junit.jupiter.api.Test

/** The agents, skills and connectors jobs through the program's own API classes, against the local server. */
class SkillsJobTest {
    @Test
    fun `an own agent is renamed and deleted with its chat, a skill is installed and toggled, and a mailbox is connected and disconnected`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }

            val created = life.lifeos.feature.roomlist.api.AgentsApi(alice.api).create(CreateAgentInput(clientRequestId = "a-1", name = "Scout")).agent
            val agents = AgentsApi(alice.api)
            assertFailsWith<ApiError> { agents.rename(created.id, " ") }
            assertEquals("Finder", agents.rename(created.id, "Finder").name)
            assertEquals(listOf("Finder"), agents.list(null).agents.map { it.name })
            AgentDeletionApi(alice.api).delete(created.id, deleteMainChat = true)
            assertTrue(agents.list(null).agents.isEmpty())
            assertTrue(alice.messenger.rooms().rooms.none { it.id == created.roomId })

            val main = alice.messenger.mainRoom().room.id
            val skills = SkillsApi(alice.api)
            val catalog = skills.catalog(main)
            val revision = (skills.context(main).commands as NativeChatCommandCatalogStateReady).revision
            suspend fun command(id: String, request: String, vararg arguments: Pair<String, JsonPrimitive>) = CreateNativeChatCommand(
                arguments = mapOf("expectedRevision" to JsonPrimitive(skills.catalog(main).mutationRevision), *arguments),
                catalogRevision = revision, clientRequestId = request, commandId = id,
            )
            val installed = skills.run(main, command("skills.install", "s-1", "identifier" to JsonPrimitive("hub/notes-keeper")))
            assertEquals("notes-keeper", (installed.result as NativeChatCommandResultSkillsInstall).skillId)
            assertEquals(installed, skills.receipt(main, "s-1"))
            assertEquals(TaskProposalStatus.Failed, skills.run(main, command("skills.install", "s-2", "identifier" to JsonPrimitive("hub/notes-keeper"))).status)
            skills.run(main, command(catalog.toggle.commandId!!, "s-3", "skillId" to JsonPrimitive("notes-keeper"), "enabled" to JsonPrimitive(false)))
            assertEquals(false, skills.detail(main, "notes-keeper").skill.enabled)
            skills.run(main, command("skills.remove", "s-4", "skillId" to JsonPrimitive("notes-keeper")))
            assertEquals(catalog.items.map { it.id }, skills.catalog(main).items.map { it.id })

            val connectors = ConnectorsApi(alice.api)
            lateinit var connector: ConnectorBrowser
            // The system browser: the provider's stand-in page answers with the return link, handed in as the app's second start would.
            val browser = ExternalBrowser { url ->
                val page = URI(url).toURL().openConnection() as HttpURLConnection
                page.instanceFollowRedirects = false
                val back = ConnectorLinks.parse(page.getHeaderField("Location"), "lifeos-prod") as ConnectorReturnLink.Returned
                Thread { while (!connector.deliver(back.value)) Thread.sleep(10) }.start()
                true
            }
            connector = ConnectorBrowser(connectors, ConnectorBrowserParts(server.origin, { }, alice.logger))
            assertEquals(ConnectorResult.Connected, connector.connect(ConnectorTarget("gmail", returnTo = "/chats/$main"), browser))
            assertEquals(ConnectorState.Connected, connectors.view("gmail").state)
            assertEquals("alice@example.test", connectors.catalog().connectors.single { it.serviceId == "gmail" }.account)
            connectors.disconnect("gmail")
            assertEquals(ConnectorState.NotConnected, connectors.view("gmail").state)
        }
    }
}
