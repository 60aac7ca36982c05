/*
 * Tests the connectors catalogue screen model, its menu attention counter and the published-sites
 * listing. A fake ApiClient serves one mutable catalogue and can be switched offline. Each test
 * reloads the model against a changed server and checks what the state keeps. A recording
 * Navigator and an openAppPath hook capture every route and settings path the model opens.
 */
package life.lifeos.feature.capabilities

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.artifacts.RoomSitesLoad
import life.lifeos.core.artifacts.RoomSitesSnapshot
import life.lifeos.core.contracts.ConnectorAgentSection
import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorCategory
import life.lifeos.core.contracts.ConnectorList
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorViewClient
import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.PublishedSiteStatus
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.featurekit.MenuAttentionState
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.SitesRoute
import life.lifeos.core.navigation.StudioRoute
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.feature.capabilities.rules.CapabilityChip
import life.lifeos.feature.capabilities.sites.SiteListings

class CapabilitiesRulesTest {
    /**
     * One logger is shared with every Services instance, which is why Services is an inner class.
     */
    private val log = Logger("test", MemoryLogSink())

    /** The connectors catalogue the server holds: what the tests put in, the next read returns. */
    private class Server : ApiClient {
        // These lists are read on every send, so changes made between reloads reach the next read.
        val connectors = mutableListOf<ConnectorCatalogEntry>()
        val agents = mutableListOf<ConnectorAgentSection>()
        // When set, every send throws an offline transport error before anything else is checked.
        var down = false

        // Every entry is offered to this client and has no scope sets; only the service id,
        // category, state and recommended flag vary.
        fun add(serviceId: String, category: ConnectorCategory, state: ConnectorState, recommended: Boolean? = null) {
            connectors += ConnectorCatalogEntry(
                category = category, client = ConnectorViewClient.Lifeos, offered = true, recommended = recommended,
                scopeSets = emptyList(), serviceId = serviceId, state = state,
            )
        }

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            if (down) throw ApiError.Transport(TransportFailure.Offline)
            // Any request other than GET /connectors fails the test through check.
            check("${endpoint.method.rawValue} ${endpoint.path}" == "GET /connectors")
            // toList copies both lists, so later edits to the server do not change a result
            // already returned. The cast is unchecked because the endpoint's response type is
            // generic.
            return ConnectorList(agents = agents.toList(), connectors = connectors.toList()) as Response
        }

        // Never called by these tests; error fails loudly if it is.
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    private class Opened : Navigator {
        val shown = mutableListOf<Pair<Route, RoutePresentation>>()
        override fun show(route: Route, presentation: RoutePresentation) { shown += route to presentation }
        /**
         * A message jump is recorded as a push of the room's conversation route carrying the
         * message id.
         */
        override fun showMessage(messageId: String, roomId: String) { shown += ConversationRoute(roomId, messageId) to RoutePresentation.Push }
        override fun back() = Unit
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
        /**
         * The primary route is the one shown most recently, or null before anything is shown.
         */
        override val primaryRoute: Route? get() = shown.lastOrNull()?.first
    }

    private inner class Services(server: Server) : CapabilitiesServices {
        val opened = mutableListOf<String>()
        override val connectors = ConnectorsApi(server)
        override val logger = log
        override val navigator = Opened()
        override val localizer = Localizer(CatalogLocale.En)
        /**
         * Only /settings paths are accepted and recorded; the return value tells the caller
         * whether the app handled the path.
         */
        override fun openAppPath(path: String): Boolean = path.startsWith("/settings").also { if (it) opened += path }
    }

    /**
     * Four connectors in two categories: one connected and recommended, one not connected and two
     * needing attention. There is also one agent with an in-app settings path and one with an
     * external address.
     */
    private fun catalogue() = Server().apply {
        add("gmail", ConnectorCategory.MailAndMeetings, ConnectorState.Connected, recommended = true)
        add("google_calendar", ConnectorCategory.MailAndMeetings, ConnectorState.NotConnected)
        add("github", ConnectorCategory.TasksAndProjects, ConnectorState.NeedsAttention)
        add("jira", ConnectorCategory.TasksAndProjects, ConnectorState.NeedsAttention)
        agents += ConnectorAgentSection("hermes", "/settings")
        agents += ConnectorAgentSection("openclaw", "https://elsewhere.example/agent")
    }

    @Test
    fun `the catalogue groups connectors by category, filters by chip and by name, and adds the WhatsApp placeholder`() = runBlocking<Unit> {
        val model = CapabilitiesModel(Services(catalogue()))
        model.reload()
        val state = model.state.value
        // A successful first read puts the screen in Ready.
        assertEquals(CapabilitiesModel.Phase.Ready, state.phase)
        assertTrue(state.whatsAppSoon)
        // Connected and Recommended are offered because the catalogue holds matching entries.
        assertEquals(listOf(CapabilityChip.All, CapabilityChip.Connected, CapabilityChip.Recommended), model.chips)
        val grouped = model.groups().associate { it.category to it.entries.map(ConnectorCatalogEntry::serviceId) }
        // Entries keep the server's order within their category.
        assertEquals(listOf("gmail", "google_calendar"), grouped[ConnectorCategory.MailAndMeetings])
        // The placeholder fills a category that the server sent nothing for.
        assertEquals(listOf("whatsapp"), grouped[ConnectorCategory.ClientsAndSales])
        // Only agents whose settings path is an in-app screen reach the shelf.
        assertEquals(listOf("hermes"), model.agentShelf().map { it.serviceId })

        model.choose(CapabilityChip.Connected)
        // The Connected chip keeps both connected and needs-attention entries, so three remain.
        assertEquals(listOf("gmail", "github", "jira"), model.groups().flatMap { it.entries }.map { it.serviceId })
        // The shelf is empty under this chip.
        assertTrue(model.agentShelf().isEmpty())
        model.choose(CapabilityChip.All)
        // The query is trimmed and matched ignoring case, so "  GIT " finds github alone.
        model.search("  GIT ")
        assertEquals(listOf("github"), model.groups().flatMap { it.entries }.map { it.serviceId })
        model.search("x".repeat(200))
        // A 200-character query is cut to 128.
        assertEquals(128, model.state.value.query.length)
    }

    @Test
    fun `the menu counts connectors that need attention, and reports a failed read`() = runBlocking<Unit> {
        val server = catalogue()
        val attention = CapabilitiesAttention(Services(server))
        attention.refresh()
        // Ready(2) counts the two entries that need attention.
        assertEquals(MenuAttentionState.Ready(2), attention.state.value)
        server.down = true
        attention.refresh()
        // A failed read replaces the count with a failure state.
        assertIs<MenuAttentionState.Failed>(attention.state.value)
    }

    @Test
    fun `a failed first read fails the screen, a failed refresh keeps the catalogue, an offered chip that vanishes falls back to All`() = runBlocking<Unit> {
        val server = catalogue()
        val model = CapabilitiesModel(Services(server))
        server.down = true
        model.reload()
        // With no catalogue loaded yet, a failure fails the whole phase.
        assertIs<CapabilitiesModel.Phase.Failed>(model.state.value.phase)
        server.down = false
        model.reload()
        // Recommended is offered now because one entry is recommended.
        model.choose(CapabilityChip.Recommended)
        server.down = true
        model.reload()
        // A failed refresh keeps the screen and reports the error separately.
        assertIs<ApiError.Transport>(model.state.value.refreshFailure)
        // Five entries stay: the four connectors and the placeholder.
        assertEquals(5, model.state.value.entries.size)
        server.down = false
        // With no recommended entry left, the Recommended chip is no longer offered.
        server.connectors.replaceAll { it.copy(recommended = null) }
        model.reload()
        // The next good read clears the refresh failure, and the chosen chip falls back to All.
        assertNull(model.state.value.refreshFailure)
        assertEquals(CapabilityChip.All, model.state.value.chip)
    }

    @Test
    fun `rows open the connector page, the creation rows open Sites and the studio, the shelf opens an agent's settings`() = runBlocking<Unit> {
        val services = Services(catalogue())
        val model = CapabilitiesModel(services)
        model.reload()
        // For connector rows, wide picks a sheet and narrow a push.
        model.open("gmail", wide = true)
        model.open("github", wide = false)
        model.openCreation(CreationTarget.Sites, wide = true)
        // The Media creation row opens the studio as the primary route, even on a narrow window.
        model.openCreation(CreationTarget.Media, wide = false)
        assertEquals(
            listOf(
                ConnectorRoute("gmail") to RoutePresentation.Sheet,
                ConnectorRoute("github") to RoutePresentation.Push,
                SitesRoute to RoutePresentation.Sheet,
                StudioRoute to RoutePresentation.Primary,
            ),
            services.navigator.shown,
        )
        // The settings path of the single shelf agent goes through openAppPath, not through the
        // navigator.
        model.openAgent(model.agentShelf().single())
        assertEquals(listOf("/settings"), services.opened)
    }

    @Test
    fun `published sites are listed across rooms while unpublished ones are skipped and pending or failed rooms are counted`() {
        // Rooms differ only by id and title; the listing shows the title beside each site.
        fun room(id: String) = RoomEntry(avatar = RoomAvatarPresentation.Lifeos, id = id, kind = RoomInfoKind.Direct, lastActivityAt = "2030-01-01T10:00:00Z", purpose = RoomInfoPurpose.Direct, title = "Room $id")
        fun site(id: String, status: PublishedSiteStatus) = PublishedSite(id = id, name = "Site $id", revision = 1, roomId = "r1", status = status, url = "https://$id.sites.example/")
        val rooms = listOf(room("r1"), room("r2"), room("r3"))
        // One ready snapshot holding a published, an unpublished and a withdrawn site, reused for
        // every room.
        val ready = RoomSitesLoad.Ready(RoomSitesSnapshot(listOf(site("a", PublishedSiteStatus.Published), site("b", PublishedSiteStatus.Unpublished), site("c", PublishedSiteStatus.Withdrawn)), emptyList(), true))
        val partial = SiteListings.of(rooms, mapOf("r1" to ready, "r2" to RoomSitesLoad.Failed(ApiError.Transport(TransportFailure.Offline))))
        // Published and withdrawn sites are listed; the unpublished one is skipped.
        assertEquals(listOf("a", "c"), partial.items.map { it.site.id })
        // Each item carries the title of the room its load came from.
        assertEquals("Room r1", partial.items.first().roomTitle)
        // The failed load of r2 is counted; r3 has no load at all, and the listing is not settled.
        assertEquals(1, partial.failed)
        assertFalse(partial.settled)
        val settled = SiteListings.of(rooms, mapOf("r1" to ready, "r2" to ready, "r3" to RoomSitesLoad.Loading))
        // A room that is still loading counts as pending.
        assertEquals(1, settled.pending)
        // A single room with a ready load is settled.
        assertTrue(SiteListings.of(rooms.take(1), mapOf("r1" to ready)).settled)
    }
}
