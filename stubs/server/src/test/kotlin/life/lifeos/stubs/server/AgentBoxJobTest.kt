package life.lifeos.stubs.server

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.ConnectHermes
import life.lifeos.core.contracts.CreateHermesIntegration
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.ExternalAgentDelegation
import life.lifeos.core.contracts.HermesIntegrationAgentChoice
import life.lifeos.core.contracts.HermesSelfDescribedAgent
import life.lifeos.core.contracts.SelectHermesIntegrationAgents
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.addRoomExternalAgent
import life.lifeos.core.sync.roomExternalAgents
import life.lifeos.feature.conversation.logic.AgentChatBlock
import life.lifeos.feature.conversation.logic.AgentChats
import life.lifeos.feature.conversation.model.AgentIntegrationsApi
import life.lifeos.feature.settings.integrations.IntegrationsApi
import org.junit.jupiter.api.Test

/** An outside agent box connects with its code; its picked agents get rooms, join a group and put the box on the governed shelf. */
class AgentBoxJobTest {
    /** The box's own call, as the outside program makes it: the status it gets. */
    private fun connect(origin: String, input: ConnectHermes): Int = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI("$origin/api/hermes/connect")).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(contractJson.encodeToString(ConnectHermes.serializer(), input))).build(),
        HttpResponse.BodyHandlers.ofString(),
    ).statusCode()

    @Test
    fun `a connected box's agents get their rooms with notices, join a group when allowed, and show on the governed shelf`() = runBlocking<Unit> {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val boxes = IntegrationsApi(alice.api)
            val created = boxes.create(CreateHermesIntegration("box-1", "Home box"))
            val id = created.integration.id
            val agents = listOf(HermesSelfDescribedAgent(name = "Scout", slug = "scout"), HermesSelfDescribedAgent(name = "Ledger", slug = "ledger"))
            assertEquals(404, connect(server.origin, ConnectHermes(agents, "WRONG")))
            assertEquals(emptyList(), ConnectorsApi(alice.api).catalog().agents)
            assertEquals(200, connect(server.origin, ConnectHermes(agents, created.connectCode!!.code, peerUrl = "https://box.example.test")))
            assertEquals(404, connect(server.origin, ConnectHermes(agents, created.connectCode!!.code)))
            assertEquals(listOf("Scout", "Ledger"), boxes.availableAgents(id).agents.map { it.name })
            assertEquals("/settings?section=hermes", ConnectorsApi(alice.api).catalog().agents!!.single().settingsPath)

            fun ceiling(groups: Boolean) = ExternalAgentCeiling(false, ExternalAgentDelegation.Absent, groups, emptyList(), emptyList())
            val unknown = assertFailsWith<ApiError.Failure> { boxes.selectAgents(id, SelectHermesIntegrationAgents(listOf(HermesIntegrationAgentChoice(ceiling(true), "nobody")), "s-0")) }
            assertEquals("hermes_integration_agent_unknown", unknown.failure.code)
            val links = boxes.selectAgents(id, SelectHermesIntegrationAgents(
                listOf(HermesIntegrationAgentChoice(ceiling(true), "scout"), HermesIntegrationAgentChoice(ceiling(false), "ledger")), "s-1")).links
            val (scout, ledger) = links

            // The agent's room, and its notice when the box is paused and resumed.
            val chats = AgentIntegrationsApi(alice.api)
            val room = alice.messenger.room(scout.roomId).room
            assertEquals(null, AgentChats.of(room, chats.list(), enabled = true)!!.block)
            boxes.pauseIntegration(id, outbound = true)
            assertEquals(AgentChatBlock.Paused, AgentChats.of(room, chats.list(), enabled = true)!!.block)
            chats.resumeIntegration(id)
            assertEquals(null, AgentChats.of(room, chats.list(), enabled = true)!!.block)

            // Only the link allowed in groups is offered, and added once.
            val group = alice.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = emptyList(), title = "Hiking")).room.id
            assertEquals(listOf(scout.id), alice.messenger.roomExternalAgents(group).addableLinkIds)
            assertFailsWith<ApiError.Failure> { alice.messenger.addRoomExternalAgent(group, ledger.id) }
            assertEquals("Scout", alice.messenger.addRoomExternalAgent(group, scout.id).agent.displayName)
            val listed = alice.messenger.roomExternalAgents(group)
            assertEquals(listOf("Home box" to listOf("Scout")), listed.sections.map { it.integration.name to it.agents.map { a -> a.displayName } })
            assertEquals(emptyList(), listed.addableLinkIds)
        }
    }
}
