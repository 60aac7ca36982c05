/*
 * Tests for the agents feature run the list model, the prompt and rename sheets, the shared
 * deletion model and the agent setting surface against an in-memory Server that implements
 * ApiClient. Server keeps agents in a list, so a rename or delete made by one call shows in the
 * next read. It also records every "METHOD path" call and can be switched to throw an offline
 * transport error. Services wires the real core services over that Server and a recording
 * Navigator, so each test checks model state, server state and opened routes together. One
 * coroutine scope is shared by all the tests and cancelled after each one.
 */
package life.lifeos.feature.agents

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.DeleteAgentInput
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.RenameAgentInput
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.agents.AgentDeletionApi
import life.lifeos.core.featurekit.agents.AgentDeletionModel
import life.lifeos.core.featurekit.agents.AgentDeletionServices
import life.lifeos.core.featurekit.agents.AgentDeletionTarget
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.CreateAgentRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.agents.artifact.AgentSettingSurface
import life.lifeos.feature.agents.rules.AgentNameRule

class AgentsRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * SupervisorJob keeps one failing child from cancelling the others; deletion services launch
     * their work here.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private val localizer = Localizer(CatalogLocale.En)

    /**
     * Cancelling after each test stops any work launched on the shared scope from running past the
     * test that started it.
     */
    @AfterTest
    fun end() = scope.cancel()

    /** The program's server as far as the agents reach it: what one call changes, the next reads. */
    private class Server : ApiClient {
        // The order of this list is the listing order, and GET /agents pages it by index.
        val agents = mutableListOf<AgentDetail>()
        // Each call is recorded before the offline check, so calls that fail still show up here.
        val calls = mutableListOf<String>()
        // One entry per DELETE; null when the request carried no JSON body.
        val deleteBodies = mutableListOf<DeleteAgentInput?>()
        // With three agents, the first page holds two and returns cursor "2".
        var pageSize = 2
        // When true, every send throws ApiError.Transport(Offline) once the call is recorded.
        var down = false

        // Ids come from the list size: Scout, Writer and Planner become a1, a2 and a3, with room
        // ids room-a1 to room-a3.
        fun add(vararg names: String) = names.forEach { name ->
            val id = "a${agents.size + 1}"
            agents += AgentDetail(createdAt = "2030-01-01T10:00:00Z", id = id, name = name, prompt = "You are $name.", revision = "1", roomId = "room-$id", status = AgentStatus.Ready)
        }

        // An unknown id throws the 404 agent_not_found failure, so reads, renames and deletes of a
        // missing agent all fail the same way.
        private fun agent(id: String) = agents.firstOrNull { it.id == id }
            ?: throw ApiError.Failure(ApiFailure("agent_not_found", emptyMap(), FailureRetry.Never, 404))

        private fun AgentDetail.summary() = AgentSummary(createdAt = createdAt, id = id, name = name, revision = revision, roomId = roomId, status = status)

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            calls += call
            if (down) throw ApiError.Transport(TransportFailure.Offline)
            // For "/agents/a2" this yields "a2". For "/agents" the prefix does not match and the
            // value is never used.
            val id = endpoint.path.removePrefix("/agents/").substringBefore('/')
            // The JSON body as text, or null when the endpoint sends none.
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            return when {
                call == "GET /agents" -> {
                    // The cursor is the index where the page starts. With three agents and
                    // pageSize 2, the first call covers 0..2 and returns cursor "2". The next
                    // covers 2..3, and 3 is not below 3, so the cursor is null.
                    val from = endpoint.query.firstOrNull { it.name == "cursor" }?.value?.toInt() ?: 0
                    val to = minOf(agents.size, from + pageSize)
                    AgentList(agents.subList(from, to).map { it.summary() }, to.takeIf { it < agents.size }?.toString())
                }
                call.startsWith("GET /agents/") -> AgentResponse(agent(id))
                call.startsWith("PUT /agents/") -> {
                    // A PUT must carry a RenameAgentInput; only its name is used.
                    val name = contractJson.decodeFromString(RenameAgentInput.serializer(), body!!).name
                    val renamed = agent(id).copy(name = name)
                    // The renamed agent replaces the old one at the same index, so the list order
                    // stays the same.
                    agents[agents.indexOf(agent(id))] = renamed
                    AgentResponse(renamed)
                }
                call.startsWith("DELETE /agents/") -> {
                    val gone = agent(id)
                    agents.remove(gone)
                    // Decoding the body records the deleteMainChat choice the deletion sheet sent.
                    deleteBodies += body?.let { contractJson.decodeFromString(DeleteAgentInput.serializer(), it) }
                    AgentResponse(gone)
                }
                // A fixed main-room snapshot with room id "main". The model asks for it when no
                // local main room exists.
                call == "POST /main-room" -> MainRoomSnapshot(
                    executions = emptyList(), members = emptyList(), messages = emptyList(), reactionCursor = "",
                    room = RoomInfo(avatar = RoomAvatarPresentation.Lifeos, id = "main", kind = RoomInfoKind.Direct, purpose = RoomInfoPurpose.Main, title = "LifeOS"),
                    viewerPersonId = "p1",
                )
                else -> error("unexpected $call")
            } as Response
        }

        // The agent flows never call sendRaw; doing so fails the test.
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Records routes instead of showing screens. showMessage is stored as a ConversationRoute, and
     * primaryRoute is the last route opened.
     */
    private class Opened : Navigator {
        val routes = mutableListOf<Route>()
        override fun show(route: Route, presentation: RoutePresentation) { routes += route }
        override fun showMessage(messageId: String, roomId: String) { routes += ConversationRoute(roomId, messageId) }
        override fun back() = Unit
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
        override val primaryRoute: Route? get() = routes.lastOrNull()
    }

    /** The agents' ports, made of the program's own core services over [server]. */
    private inner class Services(server: Server) : AgentsServices {
        val toasts = ToastCenter()
        override val api = AgentsApi(server)
        override val navigator = Opened()
        override val messenger = MessengerApi(server)
        override val logger = log
        override val deletion = AgentDeletionServices(AgentDeletionApi(server), log, scope)
        override val reporter = AgentsReporter(log, toasts) { localizer }
        override val hub = SyncHub()
        /**
         * Any wait the model asks for returns at once.
         */
        override val sleeper = Sleeper { }
        /**
         * Rooms start empty, so openMain has no local main room and must ask the messenger.
         */
        override val rooms = MutableStateFlow<List<RoomEntry>>(emptyList())
    }

    private fun names(model: AgentsModel) = model.state.value.agents.map { it.name }

    @Test
    fun `the library lists my agents page by page and reloads when the agents topic changes`() = runBlocking<Unit> {
        val server = Server()
        server.add("Scout", "Writer", "Planner")
        val services = Services(server)
        val model = AgentsModel(services)
        model.start()
        assertEquals(AgentsModel.Phase.Ready, model.state.value.phase)
        assertEquals(listOf("Scout", "Writer"), names(model))
        model.loadMore()
        assertEquals(listOf("Scout", "Writer", "Planner"), names(model))
        assertNull(model.state.value.cursor)

        // A change elsewhere reaches the screen through the sync hub while it is shown.
        server.add("Tutor")
        // With four agents after the reload, the first page again holds two and the cursor becomes
        // "2". The loop waits for that because the reload runs after the hub's notice, not inside
        // invalidate.
        services.hub.invalidate(SyncTopic.Agents)
        withTimeout(5_000) { while (model.state.value.cursor == null) delay(10) }
        assertEquals(listOf("Scout", "Writer"), names(model))
        model.stop()
    }

    @Test
    fun `a failed first load fails the screen, a failed refresh keeps the list beside the error`() = runBlocking<Unit> {
        val server = Server()
        server.add("Scout")
        val model = AgentsModel(Services(server))
        server.down = true
        model.reload()
        assertIs<AgentsModel.Phase.Failed>(model.state.value.phase)
        server.down = false
        model.reload()
        server.down = true
        model.reload()
        assertEquals(AgentsModel.Phase.Ready, model.state.value.phase)
        assertEquals(listOf("Scout"), names(model))
        assertIs<ApiError.Transport>(model.state.value.refreshFailure)
    }

    @Test
    fun `one agent card, its chat, the main chat and creating an agent open their routes`() = runBlocking<Unit> {
        val server = Server()
        server.add("Scout", "Writer")
        val services = Services(server)
        val model = AgentsModel(services)
        // startOne loads only agent a2, so the list holds just Writer.
        model.startOne("a2")
        assertEquals(listOf("Writer"), names(model))
        model.open(model.state.value.agents.single())
        // Without a local main room the messenger is asked for it.
        model.openMain()
        model.create()
        // Routes are recorded in call order: the agent's room, the main room from the snapshot,
        // then agent creation.
        assertEquals(listOf(ConversationRoute("room-a2"), ConversationRoute("main"), CreateAgentRoute), services.navigator.routes)
        assertTrue("POST /main-room" in server.calls)
        model.stop()
    }

    @Test
    fun `the prompt sheet loads the agent's detail and keeps a failure instead of throwing`() = runBlocking<Unit> {
        val server = Server()
        server.add("Scout")
        val parent = AgentsModel(Services(server))
        parent.reload()
        val agent = parent.state.value.agents.single()
        val prompt = AgentPromptModel(agent, parent)
        prompt.load()
        assertEquals("You are Scout.", prompt.state.value.detail?.prompt)
        server.down = true
        prompt.load()
        assertNull(prompt.state.value.detail)
        assertIs<ApiError.Transport>(prompt.state.value.failure)
    }

    @Test
    fun `renaming sends the trimmed name and updates the row, an empty or unchanged name cannot be saved`() = runBlocking<Unit> {
        val server = Server()
        server.add("Scout", "Writer")
        val parent = AgentsModel(Services(server))
        parent.reload()
        val rename = RenameAgentModel(parent.state.value.agents.first(), parent)
        // Whitespace only counts as empty, so the save is refused without a call.
        rename.edit("   ")
        assertFalse(rename.canSave)
        assertFalse(rename.save())
        // A name equal to the current one cannot be saved either.
        rename.edit("Scout")
        assertFalse(rename.canSave)
        // The padded name is trimmed before the PUT. The server and the parent's row both end up
        // with "Ranger".
        rename.edit("  Ranger ")
        assertTrue(rename.save())
        assertEquals("Ranger", server.agents.first().name)
        assertEquals(listOf("Ranger", "Writer"), names(parent))
        // Clamping a 200-character name cuts it to exactly the rule's limit.
        assertEquals(AgentNameRule.limit, AgentNameRule.clamp("x".repeat(200)).length)
    }

    @Test
    fun `deleting from the sheet needs the typed name, sends the main-chat choice and drops the row`() = runBlocking<Unit> {
        val server = Server()
        server.add("Scout", "Writer")
        val services = Services(server)
        val parent = AgentsModel(services)
        parent.reload()
        val agent = parent.state.value.agents.first()
        val deletion = AgentDeletionModel(AgentDeletionTarget(agent.id, agent.name), services.deletion, CatalogLocale.En)
        deletion.type("Scou")
        assertFalse(deletion.submit())
        deletion.type("scout")
        // The false choice is sent in the DELETE body, as deleteBodies shows.
        deletion.deleteMainChat(false)
        assertTrue(deletion.submit())
        // The parent drops the row once it is told the agent was deleted.
        parent.deleted(agent)
        assertEquals<List<DeleteAgentInput?>>(listOf(DeleteAgentInput(deleteMainChat = false)), server.deleteBodies)
        assertEquals(listOf("Writer"), names(parent))
    }

    @Test
    fun `the agent chat card reads and renames by the card's target and refuses a blank name or a missing target`() = runBlocking<Unit> {
        val server = Server()
        server.add("Scout")
        val surface = AgentSettingSurface(AgentsApi(server))
        val card = SettingCard("room-a1", mapOf("agentId" to JsonPrimitive("a1")), localizer)
        assertEquals(JsonPrimitive("Scout"), surface.read(card)["name"])
        surface.write(card, mapOf("name" to JsonPrimitive(" Ranger ")))
        assertEquals("Ranger", server.agents.single().name)
        assertTrue("Ranger" in surface.head(card).place)
        // A blank name is refused with invalid_agent_name.
        val blank = runCatching { surface.write(card, mapOf("name" to JsonPrimitive("  "))) }.exceptionOrNull()
        assertEquals("invalid_agent_name", (blank as ApiError).code)
        // A card without agentId is refused with input_invalid before any read.
        val untargeted = runCatching { surface.read(SettingCard("room-a1", emptyMap(), localizer)) }.exceptionOrNull()
        assertEquals("input_invalid", (untargeted as ApiError).code)
        // The "delete" action removes the card's agent from the server.
        surface.perform(card, "delete")
        assertTrue(server.agents.isEmpty())
    }
}
