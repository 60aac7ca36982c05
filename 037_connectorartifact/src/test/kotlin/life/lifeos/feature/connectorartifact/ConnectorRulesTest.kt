/*
 * Tests ConnectorModel, the Gmail page and step models and the access card against an in-memory
 * Server. Server implements ApiClient by matching method and path, recording each request and
 * rewriting its views, so the next read sees the change. Services wires the real ConnectorsApi,
 * ConnectorBrowser and GmailMailboxes to that server. provider plays the system browser by
 * delivering the return link straight back through the browser, so a connect finishes inside one
 * runBlocking call. Models must be loaded before connect or disconnect, and setting refusing makes
 * every call throw until it is reset to null.
 */
package life.lifeos.feature.connectorartifact

import java.net.URI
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
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.AssignMailbox
import life.lifeos.core.contracts.CompleteConnectorAuthorization
import life.lifeos.core.contracts.ConnectorAuthorization
import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorCategory
import life.lifeos.core.contracts.ConnectorCompletion
import life.lifeos.core.contracts.ConnectorDisconnect
import life.lifeos.core.contracts.ConnectorList
import life.lifeos.core.contracts.ConnectorOnboarding
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.contracts.ConnectorViewClient
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailAccountState
import life.lifeos.core.contracts.MailAssignment
import life.lifeos.core.contracts.MailServiceState
import life.lifeos.core.contracts.MailStatus
import life.lifeos.core.contracts.StartConnectorAuthorization
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.connectors.ConnectorBrowser
import life.lifeos.core.featurekit.connectors.ConnectorBrowserParts
import life.lifeos.core.featurekit.connectors.ConnectorLinks
import life.lifeos.core.featurekit.connectors.ConnectorRecipient
import life.lifeos.core.featurekit.connectors.ConnectorReturnLink
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.models.ScreenModelStore
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.navigation.ConnectorRoute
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
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.Sleeper
import life.lifeos.feature.connectorartifact.artifact.ConnectorAccessSurface
import life.lifeos.feature.connectorartifact.gmail.GmailChoice
import life.lifeos.feature.connectorartifact.gmail.GmailMailbox
import life.lifeos.feature.connectorartifact.gmail.GmailMailboxes
import life.lifeos.feature.connectorartifact.gmail.GmailPageModel
import life.lifeos.feature.connectorartifact.gmail.GmailStepFace
import life.lifeos.feature.connectorartifact.gmail.GmailStepModel

class ConnectorRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * SupervisorJob keeps one failed sign-in child from cancelling its siblings on this shared
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private val localizer = Localizer(CatalogLocale.En)

    /**
     * Cancels the scope after each test so sign-in coroutines started on it cannot outlive the
     * test.
     */
    @AfterTest
    fun end() = scope.cancel()

    /** The connectors and the provider's consent as the server keeps them: one call's change, the next call's read. */
    private class Server : ApiClient {
        // linkedMapOf keeps insertion order, so GET /connectors lists the entries in the order add
        // was called.
        val views = linkedMapOf<String, ConnectorView>()
        // Holds the roomId query of each single-view read, or null when none was sent, in call
        // order.
        val viewQueries = mutableListOf<String?>()
        val starts = mutableListOf<StartConnectorAuthorization>()
        val completions = mutableListOf<CompleteConnectorAuthorization>()
        val assignments = mutableListOf<Pair<String, AssignMailbox>>()
        // When false, disconnect leaves the view connected and reports that the grant was not
        // revoked.
        var revokes = true
        // When set, every send throws it before any routing, so a refused call records nothing and
        // changes no view.
        var refusing: ApiError? = null

        // A new view offers three scope sets but has no granted scopeSet or account until a
        // completion or assignment sets them.
        fun add(serviceId: String, state: ConnectorState = ConnectorState.NotConnected) {
            views[serviceId] = ConnectorView(
                client = ConnectorViewClient.Lifeos, offered = true, serviceId = serviceId, state = state,
                scopeSets = listOf(ConnectorScopeSet.Read, ConnectorScopeSet.ReadSend, ConnectorScopeSet.ReadSendManage),
            )
        }

        // Catalogue entries copy the view's fields and add a fixed category. The onboarding names
        // ReadSend, the same scope set the onboarding step test expects in its start request.
        private fun entry(view: ConnectorView) = ConnectorCatalogEntry(
            account = view.account, category = ConnectorCategory.MailAndMeetings, client = view.client, offered = view.offered,
            onboarding = ConnectorOnboarding(1.0, ConnectorScopeSet.ReadSend), scopeSet = view.scopeSet,
            scopeSets = view.scopeSets, serviceId = view.serviceId, state = view.state,
        )

        // Generics are erased, so this cast is unchecked. Each branch must return the type its
        // endpoint declares, or the mismatch surfaces at the caller.
        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            refusing?.let { throw it }
            // The routing key joins method and path. For example, POST
            // /connectors/gmail/completions is matched by its suffix below.
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            // The path /connectors/gmail/disconnect yields gmail. Paths outside /connectors/ yield
            // an empty string, which only the connector branches use.
            val service = endpoint.path.removePrefix("/connectors/").substringBefore('/')
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            // Branch order matters. The exact GET /connectors must be tested before the GET
            // /connectors/ prefix, and the suffix branches match any method.
            return when {
                call == "GET /connectors" -> ConnectorList(connectors = views.values.map(::entry))
                call.startsWith("GET /connectors/") -> {
                    viewQueries += endpoint.query.firstOrNull { it.name == "roomId" }?.value
                    views.getValue(service)
                }
                call.endsWith("/authorizations") -> {
                    starts += contractJson.decodeFromString(StartConnectorAuthorization.serializer(), body!!)
                    // The state counts the start calls, so the first connect gets st-1. The
                    // provider copies that value into the return link, and the completion test
                    // expects it back.
                    ConnectorAuthorization("https://provider.example/consent?state=st-${starts.size}&service=$service", "2030-01-01T11:00:00Z")
                }
                call.endsWith("/completions") -> {
                    val done = contractJson.decodeFromString(CompleteConnectorAuthorization.serializer(), body!!)
                    completions += done
                    // Any code in the completion counts as granted; a completion without one, such
                    // as one carrying error=access_denied, counts as denied and leaves the view
                    // unchanged.
                    val result = if (done.code != null) ConnectorResult.Connected else ConnectorResult.Denied
                    if (result == ConnectorResult.Connected) {
                        // The granted scopeSet is taken from the latest start, so the reloaded
                        // view shows what the connect asked for.
                        views[service] = views.getValue(service).copy(state = ConnectorState.Connected, account = "me@mail.example", scopeSet = starts.last().scopeSet)
                    }
                    ConnectorCompletion(result = result)
                }
                call.endsWith("/disconnect") -> {
                    if (revokes) views[service] = views.getValue(service).copy(state = ConnectorState.NotConnected, account = null, scopeSet = null)
                    // The view is returned after the possible change, so with revokes false the
                    // still-connected view comes back alongside revoked false.
                    ConnectorDisconnect(revokes, views.getValue(service))
                }
                call == "GET /mail" -> MailStatus(
                    accounts = listOf("m1" to "work@mail.example", "m2" to "home@mail.example").map { (id, address) -> MailAccount(address, id, "gmail", MailAccountState.Connected) },
                    state = MailServiceState.Available,
                )
                call.startsWith("POST /mail/accounts/") -> {
                    val assign = contractJson.decodeFromString(AssignMailbox.serializer(), body!!)
                    // Splitting /mail/accounts/m2 gives the pieces "", mail, accounts and m2, so
                    // index 3 is the account id.
                    val account = endpoint.path.split('/')[3]
                    assignments += account to assign
                    // Every assignment rewrites the gmail view to connected, with the assigned
                    // mailbox and scope set, so a reload shows the assignment.
                    views["gmail"] = views.getValue("gmail").copy(state = ConnectorState.Connected, mailboxId = account, scopeSet = assign.scopeSet)
                    MailAssignment(account, assign.scopeSet)
                }
                else -> error("unexpected $call")
            } as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * An inner class, so it can reuse the test's logger, localizer and coroutine scope.
     */
    private inner class Services(server: Server) : ConnectorServices {
        val opened = mutableListOf<String>()
        override val connectors = ConnectorsApi(server)
        /**
         * The Sleeper's body does nothing, so any wait the browser asks for returns at once.
         */
        override val browser = ConnectorBrowser(connectors, ConnectorBrowserParts("https://app.example", Sleeper { }, log))
        override val toasts = ToastCenter()
        override val logger = log
        override val localizer = this@ConnectorRulesTest.localizer
        override val mailboxes = GmailMailboxes(server)
        override val models = ScreenModelStore(log)
        override val signIns = scope
        /**
         * Only agent-room maps to agent-7. Every other room, including room-1, maps to the owner.
         */
        override fun recipient(roomId: String) =
            if (roomId == "agent-room") ConnectorRecipient("agent-7", "Scout") else ConnectorRecipient.owner
        /**
         * Opens are recorded as page:<id> or agent:<id> so tests can assert where navigation went.
         */
        override fun openPage(serviceId: String) { opened += "page:$serviceId" }
        override fun openAgent(agentId: String) { opened += "agent:$agentId" }
    }

    /** The system browser: the provider answers at once by sending the app's return link, as a second start of the app would. */
    private fun provider(services: Services, grants: Boolean) = ExternalBrowser { url ->
        val state = URI(url).query.split('&').first { it.startsWith("state=") }.removePrefix("state=")
        // The link reuses the state read from the consent URL, for example st-1, and carries
        // either code=granted or error=access_denied.
        val link = "lifeos-prod://connector?state=$state" + if (grants) "&code=granted" else "&error=access_denied"
        // The cast throws if the parser does not return Returned for this scheme, which fails the
        // test at the provider.
        val returned = ConnectorLinks.parse(link, "lifeos-prod") as ConnectorReturnLink.Returned
        // Delivery happens inside the open call, so the model's connect already has the return
        // when the browser returns.
        services.browser.deliver(returned.value)
    }

    @Test
    fun `a connector's state is read for the owner or for the room's agent, and a refusal is told apart from a retryable failure`() = runBlocking<Unit> {
        val server = Server().apply { add("github") }
        val services = Services(server)
        val own = ConnectorModel("github", "room-1", services)
        own.load()
        val agent = ConnectorModel("github", "agent-room", services)
        agent.load()
        // The owner's read sends no roomId, while the agent room's read sends its id. That is why
        // the recorded queries are null, then agent-room.
        assertEquals(listOf(null, "agent-room"), server.viewQueries)
        assertEquals("agent-7", agent.recipient.value.agentId)
        // Only Connect is offered because the agent's view is not yet connected.
        assertEquals(listOf(ConnectorAction.Connect), ConnectorPresentation.actions(agent.phase.value))

        // A failure with FailureRetry.Never becomes Refused with no actions, whereas the offline
        // transport error below becomes Failed with Retry.
        server.refusing = ApiError.Failure(ApiFailure("connector_not_offered", emptyMap(), FailureRetry.Never, 403))
        own.load()
        assertIs<ConnectorPhase.Refused>(own.phase.value)
        assertTrue(ConnectorPresentation.actions(own.phase.value).isEmpty())
        server.refusing = ApiError.Transport(TransportFailure.Offline)
        own.load()
        assertEquals(ConnectorPhase.Failed, own.phase.value)
        assertEquals(listOf(ConnectorAction.Retry), ConnectorPresentation.actions(own.phase.value))
        server.refusing = null
        // WhatsApp is not in this catalogue, so its page reads as coming soon without a view read.
        val whatsapp = ConnectorModel("whatsapp", null, services)
        whatsapp.load()
        assertEquals(ConnectorPhase.ComingSoon, whatsapp.phase.value)
    }

    @Test
    fun `connecting goes through the system browser and the app's return link, then reloads the page as connected`() = runBlocking<Unit> {
        val server = Server().apply { add("gmail") }
        val services = Services(server)
        val model = ConnectorModel("gmail", "room-1", services)
        model.load()
        model.connect(provider(services, grants = true))
        val start = server.starts.single()
        // The return target is built from the room id: room-1 becomes /chats/room-1.
        assertEquals("/chats/room-1", start.returnTo)
        // The page's connect asks for ReadSendManage, unlike the onboarding step, which asks for
        // ReadSend.
        assertEquals(ConnectorScopeSet.ReadSendManage, start.scopeSet)
        // The bindingVerifier is copied from the recorded completion because the test does not fix
        // its value. Code and state come from the provider's link.
        assertEquals(CompleteConnectorAuthorization(bindingVerifier = server.completions.single().bindingVerifier, code = "granted", state = "st-1"), server.completions.single())
        assertEquals(localizer.text(StringKeys.conversationArtifactsConnectorReturnConnected), services.toasts.current?.text)
        val ready = model.phase.value as ConnectorPhase.Ready
        assertEquals(ConnectorState.Connected, ready.view.state)
        assertEquals(listOf(ConnectorAction.Disconnect), ConnectorPresentation.actions(ready))
        // No run is left in progress once connect has returned.
        assertNull(model.running.value)
    }

    @Test
    fun `a consent the user refuses leaves the connector unconnected and says so`() = runBlocking<Unit> {
        val server = Server().apply { add("gmail") }
        val services = Services(server)
        val model = ConnectorModel("gmail", null, services)
        model.load()
        model.connect(provider(services, grants = false))
        // The provider's error reaches the completion request unchanged.
        assertEquals("access_denied", server.completions.single().error)
        assertEquals(localizer.text(StringKeys.conversationArtifactsConnectorReturnDenied), services.toasts.current?.text)
        // After the denial the model still reloads, and the view stays not connected because the
        // server changed nothing.
        assertEquals(ConnectorState.NotConnected, (model.phase.value as ConnectorPhase.Ready).view.state)
    }

    @Test
    fun `disconnecting shows the returned view, warns when the grant was kept and keeps the page on a failed call`() = runBlocking<Unit> {
        val server = Server().apply { add("github", ConnectorState.Connected) }
        val services = Services(server)
        val model = ConnectorModel("github", null, services)
        model.load()
        // With revokes off, the disconnect reports the grant as kept, which the toast below
        // states.
        server.revokes = false
        model.disconnect()
        assertEquals(localizer.text(StringKeys.conversationArtifactsConnectorGrantKept), services.toasts.current?.text)
        server.revokes = true
        model.disconnect()
        assertEquals(ConnectorState.NotConnected, (model.phase.value as ConnectorPhase.Ready).view.state)

        // Marking the server view connected again and reloading gives the refused disconnect a
        // connected page to keep.
        server.views["github"] = server.views.getValue("github").copy(state = ConnectorState.Connected)
        model.load()
        server.refusing = ApiError.Failure(ApiFailure("connector_revoke_refused", emptyMap(), FailureRetry.Never, 409))
        model.disconnect()
        // The refusal records which run was refused, while the phase keeps the last loaded, still
        // connected view.
        assertEquals(ConnectorRun.Disconnect, model.refusal.value?.run)
        assertEquals(ConnectorState.Connected, (model.phase.value as ConnectorPhase.Ready).view.state)
        // A refusal that offers no retry keeps the same run's button disabled, but not the other run's.
        assertFalse(ConnectorPresentation.allowsAfter(model.refusal.value, ConnectorAction.Disconnect))
        assertTrue(ConnectorPresentation.allowsAfter(model.refusal.value, ConnectorAction.Connect))
    }

    @Test
    fun `on the Gmail page a mailbox is picked and assigned with the chosen label set`() = runBlocking<Unit> {
        val server = Server().apply { add("gmail") }
        val services = Services(server)
        val page = GmailPageModel(ConnectorModel("gmail", null, services), services)
        page.load()
        val view = (page.connector.phase.value as ConnectorPhase.Ready).view
        // The choice is derived from the view, the mailbox list and the user's picks. With no
        // picks it defaults to the first account, m1, and ReadSend.
        val defaults = GmailChoice(view, page.mailboxes.value, page.picks.value)
        assertEquals(GmailMailbox.Account("m1"), defaults.mailbox)
        assertEquals(ConnectorScopeSet.ReadSend, defaults.scope)
        // Another is not an account in the list, so the choice cannot be assigned.
        page.pickMailbox(GmailMailbox.Another)
        assertFalse(GmailChoice(view, page.mailboxes.value, page.picks.value).canAssign)
        page.pickMailbox(GmailMailbox.Account("m2"))
        page.pickScope(ConnectorScopeSet.Read)
        page.assign(GmailChoice(view, page.mailboxes.value, page.picks.value))
        // One assignment is made, posted under account m2 with the Read scope set.
        assertEquals(listOf("m2" to AssignMailbox(scopeSet = ConnectorScopeSet.Read)), server.assignments)
        val connected = GmailChoice((page.connector.phase.value as ConnectorPhase.Ready).view, page.mailboxes.value, page.picks.value)
        assertTrue(connected.connected)
        // The assigned mailbox id m2 is resolved to its address from the mailbox list.
        assertEquals("home@mail.example", connected.account)
        assertNull(page.assignFailure.value)
    }

    @Test
    fun `the onboarding step asks to connect Gmail, connects with the step's label set and then shows the account`() = runBlocking<Unit> {
        val server = Server().apply { add("gmail") }
        val services = Services(server)
        val step = GmailStepModel("room-1", services)
        step.loadOnce()
        assertEquals(GmailStepFace.Request, step.face.value)
        step.connect(provider(services, grants = true))
        assertEquals(ConnectorScopeSet.ReadSend, server.starts.single().scopeSet)
        // After connecting, the face shows the address and scope set from the server's connected
        // view.
        assertEquals(GmailStepFace.Connected("me@mail.example", ConnectorScopeSet.ReadSend), step.face.value)
        // configure leads to the gmail connector page, recorded as page:gmail.
        step.configure()
        assertEquals(listOf("page:gmail"), services.opened)
    }

    @Test
    fun `the access card reads rights from the granted labels and disconnects, the page link accepts only service ids`() = runBlocking<Unit> {
        val server = Server().apply { add("gmail", ConnectorState.Connected) }
        // Grants ReadSend so the access card's rights can be read from it.
        server.views["gmail"] = server.views.getValue("gmail").copy(scopeSet = ConnectorScopeSet.ReadSend)
        val surface = ConnectorAccessSurface(Services(server))
        val card = SettingCard("room-1", mapOf("serviceId" to JsonPrimitive("gmail")), localizer)
        // ReadSend gives read and send rights but no drafts right.
        assertEquals(mapOf("read" to JsonPrimitive(true), "drafts" to JsonPrimitive(false), "send" to JsonPrimitive(true)), surface.read(card))
        surface.perform(card, "disconnect")
        assertEquals(ConnectorState.NotConnected, server.views.getValue("gmail").state)
        // An action the surface does not know makes perform fail.
        assertTrue(runCatching { surface.perform(card, "wipe") }.isFailure)
        assertEquals(ConnectorRoute("google-drive"), ConnectorPageLink.route(URI("https://app.example/connectors/google-drive")))
        // Service ids must match exactly, so the capitalised Gmail is rejected.
        assertNull(ConnectorPageLink.route(URI("https://app.example/connectors/Gmail")))
        // A path with an extra segment after the service id gives no route.
        assertNull(ConnectorPageLink.route(URI("https://app.example/connectors/gmail/extra")))
        // Read allows only the first of the three listed permissions.
        assertEquals(listOf(true, false, false), ConnectorRights.of(ConnectorScopeSet.Read, localizer)?.permissions?.map { it.allowed })
        // An unknown scope set yields no rights at all.
        assertNull(ConnectorRights.of(ConnectorScopeSet.Unknown("x"), localizer))
    }
}
