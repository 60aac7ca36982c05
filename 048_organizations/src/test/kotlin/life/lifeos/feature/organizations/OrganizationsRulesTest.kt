/*
 * Runs the organization models against a scripted HTTP transport, through the real authorized
 * client and request factory. Each test checks both the model's state and the exact requests and
 * JSON bodies that went out. Routes queues answers per method and path and records every request;
 * Trail records navigation. A test must queue an answer before the model calls its path, because a
 * path with no answer makes getValue throw. The shared environment hands out idempotency keys
 * key-1, key-2 and so on from one counter.
 */
package life.lifeos.feature.organizations

import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.OrganizationInvitationRoute
import life.lifeos.core.navigation.OrganizationInviteRoute
import life.lifeos.core.navigation.OrganizationMemberRoute
import life.lifeos.core.navigation.OrganizationPeopleRoute
import life.lifeos.core.navigation.OrganizationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPRequest
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.feature.organizations.administrators.AdministratorsModel
import life.lifeos.feature.organizations.artifact.OrganizationSettingSurface
import life.lifeos.feature.organizations.audit.AuditModel
import life.lifeos.feature.organizations.audit.targetLabel
import life.lifeos.feature.organizations.create.OrganizationCreateModel
import life.lifeos.feature.organizations.invitation.AcceptanceOutcome
import life.lifeos.feature.organizations.invitation.InvitationAcceptanceModel
import life.lifeos.feature.organizations.invite.InviteModel
import life.lifeos.feature.organizations.list.OrganizationsModel
import life.lifeos.feature.organizations.member.MemberModel
import life.lifeos.feature.organizations.organization.OrganizationModel
import life.lifeos.feature.organizations.people.PeopleModel
import life.lifeos.feature.organizations.people.PeopleSearchModel
import life.lifeos.feature.organizations.people.PeopleSource
import life.lifeos.feature.organizations.rules.AcceptanceLedger
import life.lifeos.feature.organizations.rules.OrganizationInvitationLink
import life.lifeos.feature.organizations.rules.PersonalTenantLink
import life.lifeos.feature.organizations.support.AdministrationReporter
import life.lifeos.feature.organizations.support.AppLinks
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.value

/** The organization jobs through the part's own models and API clients, against a scripted server. */
class OrganizationsRulesTest {
    /** Answers by method and path, in the order each answer was queued; the last one repeats. */
    private class Routes : HTTPTransport {
        /**
         * Every request in order. A request is recorded before its answer is looked up, so even an
         * unscripted call appears here.
         */
        val requests = mutableListOf<HTTPRequest>()
        /**
         * Keyed "METHOD path", with the path written without the /api prefix.
         */
        private val answers = mutableMapOf<String, ArrayDeque<Pair<Int, String>>>()

        /**
         * Answers for one key come out in the order queued. The status defaults to 200.
         */
        fun on(method: HTTPMethod, path: String, json: String, status: Int = 200) {
            answers.getOrPut("$method $path") { ArrayDeque() }.addLast(status to json)
        }

        /**
         * Matches the full URL path, so the /api prefix is added here. The query string is not
         * compared.
         */
        fun sent(method: HTTPMethod, path: String) = requests.filter { it.method == method && it.url.path == "/api$path" }

        override suspend fun send(request: HTTPRequest): HTTPResponse {
            requests += request
            // A method and path with no queued answer throws here, so an unexpected call fails the
            // test.
            val queue = answers.getValue("${request.method} ${request.url.path.removePrefix("/api")}")
            // With a 503 answer and then a success queued, the first call takes and removes the
            // 503. Later calls find one answer left and keep reusing it.
            val (status, json) = if (queue.size > 1) queue.removeFirst() else queue.first()
            // The JSON is sent as UTF-8 bytes with no headers.
            return HTTPResponse(status, emptyMap(), emptyMap(), json.encodeToByteArray())
        }

        /**
         * Uploads answer exactly as send does; the body bytes and progress callback are ignored.
         */
        override suspend fun upload(request: HTTPRequest, body: ByteArray, progress: ((Double) -> Unit)?) = send(request)
    }

    /** Keeps the routes shown, so a test reads where a job left the user. */
    private class Trail : Navigator {
        val shown = mutableListOf<Route>()
        /**
         * Counts back calls, which is how tests see that a job closed its screen.
         */
        var backs = 0
        override fun show(route: Route, presentation: RoutePresentation) { shown += route }
        override fun showMessage(messageId: String, roomId: String) = Unit
        override fun back() { backs++ }
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
        /**
         * The most recently shown route, or null before any route is shown.
         */
        override val primaryRoute: Route? get() = shown.lastOrNull()
    }

    private val routes = Routes()
    private val trail = Trail()
    private val logger = Logger("test", MemoryLogSink())
    /**
     * The token provider always returns the same token with generation 0, so a rejection renews to
     * the same value.
     */
    private val client = AuthorizedApiClient(
        routes,
        RequestFactory(Contour("app.example", "lifeos-prod"), ClientIdentity("desktop", "1.6.0", "2")),
        object : AccessTokenProvider {
            override suspend fun validAccessToken() = "a"
            override suspend fun renewAfterRejection(rejected: String) = "a"
            override val contextGeneration = 0L
        },
        UpgradeMonitor(),
        logger,
    )
    /**
     * Feeds the intent ledger's key generator, so the first key handed out is key-1.
     */
    private var keys = 0
    private val environment = OrganizationsEnvironment(
        client,
        AdministrationReporter(logger, ToastCenter(logger), { Localizer(CatalogLocale.En) }),
        AppLinks(
            navigator = { trail },
            currentUserId = { "u1" },
            intents = IntentLedger(AccountDefaults("app.example", logger, MemoryKeyValueStore()).apply { begin("u1") }) { "key-${++keys}" },
        ),
    )

    /**
     * A server refusal body that is never retryable, with 409 as the default status.
     */
    private fun refusal(code: String, status: Int = 409) = """{"code":"$code","details":{},"retry":"never","status":$status}"""
    private fun body(request: HTTPRequest) = request.body!!.decodeToString()
    /**
     * The position field is added only when a position is given.
     */
    private fun member(id: String, role: String, position: String? = null) =
        """{"userId":"$id","displayName":"Person $id","role":"$role"${position?.let { ""","position":"$it"""" }.orEmpty()}}"""

    /**
     * Access lists two organizations: o1 with the given role and o2 as owner. The personal
     * organization id is included only when given.
     */
    private fun access(role: String = "owner", personal: String? = null, administrator: Boolean = false) = routes.on(
        HTTPMethod.Get, "/administration/access",
        """{"organizations":[{"id":"o1","name":"Acme","role":"$role"},{"id":"o2","name":"Home","role":"owner"}],""" +
            """${personal?.let { """"personalOrganizationId":"$it",""" }.orEmpty()}"platformAdministrator":$administrator}""",
    )

    /**
     * Queues the member list for o1 only. Other organizations have no members route.
     */
    private fun members(vararg members: String) =
        routes.on(HTTPMethod.Get, "/administration/organizations/o1/members", """{"members":[${members.joinToString(",")}]}""")

    @Test
    fun creatingAnOrganizationSendsTheTrimmedNameUnderOneKeyAndOpensIt() = runBlocking {
        val model = OrganizationCreateModel(environment)
        // A name that is only spaces cannot be created.
        model.editName("   ")
        assertFalse(model.state.value.canCreate)
        model.editName("  Acme Labs ")
        // The first create gets a 503 and the second gets the created organization.
        routes.on(HTTPMethod.Post, "/administration/organizations", refusal("service_unavailable", 503), 503)
        routes.on(HTTPMethod.Post, "/administration/organizations", """{"id":"o9","name":"Acme Labs","role":"owner"}""")
        model.create()
        assertTrue(model.state.value.failure != null)
        model.create()
        val sent = routes.sent(HTTPMethod.Post, "/administration/organizations").map(::body)
        // Both attempts carry the same trimmed name and the same key-1, so the retry reuses the
        // first attempt's idempotency key.
        assertEquals(listOf("""{"name":"Acme Labs","clientRequestId":"key-1"}"""), sent.distinct())
        assertEquals(2, sent.size)
        // After success, the model goes back once and then opens the new organization.
        assertEquals(listOf<Route>(OrganizationRoute("o9")), trail.shown)
        assertEquals(1, trail.backs)
    }

    @Test
    fun anOrganizationLoadsMembersAndManagerInvitationsAndLinksThePersonalWorkspace() = runBlocking {
        // With no personal organization the link is available. With one that is another
        // organization, the link is attached elsewhere.
        assertEquals(PersonalTenantLink.Available, PersonalTenantLink.of(null, "o1"))
        assertEquals(PersonalTenantLink.AttachedElsewhere, PersonalTenantLink.of("o2", "o1"))
        access(personal = "o2")
        members(member("u1", "owner"), member("u2", "member"))
        routes.on(HTTPMethod.Get, "/administration/organizations/o1/invitations",
            """{"invitations":[{"createdAt":"2026-03-01T10:00:00Z","email":"new@acme.test","expiresAt":"2026-03-08T10:00:00Z","id":"i1","organizationId":"o1","status":"pending"}]}""")
        val model = OrganizationModel("o1", environment)
        model.refreshAll()
        val context = model.state.value.context!!
        assertTrue(context.authority.manager)
        assertEquals(PersonalTenantLink.AttachedElsewhere, context.link)
        // The name shown for the other link comes from the access list entry for o2.
        assertEquals("Home", context.linkedElsewhere)
        assertEquals(listOf("u1", "u2"), model.members.phase.value.value?.map { it.userId })
        assertEquals(listOf("i1"), model.invitations.state.value.phase.value?.map { it.id })

        routes.on(HTTPMethod.Post, "/administration/organizations/o1/personal-tenant", "")
        model.link(true)
        // Linking sends an empty JSON object.
        assertEquals("{}", body(routes.sent(HTTPMethod.Post, "/administration/organizations/o1/personal-tenant").single()))
        routes.on(HTTPMethod.Delete, "/administration/organizations/o1/invitations/i1", "")
        val invitation = model.invitations.state.value.phase.value!!.single()
        model.invitations.askRevocation(invitation)
        model.invitations.revoke(invitation)
        assertNull(model.invitations.state.value.revocation)
        // The invitations are fetched twice: once by refreshAll and once after the revocation.
        assertEquals(2, routes.sent(HTTPMethod.Get, "/administration/organizations/o1/invitations").size)
    }

    @Test
    fun aMissingOrganizationLoadsAsNotFoundAndAMemberOnlySeesNoInvitations() = runBlocking {
        access(role = "member")
        members(member("u1", "member"))
        // o7 is not in the access list. Loading still ends as Loaded, with a null context rather
        // than a failure.
        val missing = OrganizationModel("o7", environment)
        missing.load()
        assertIs<LoadPhase.Loaded<*>>(missing.state.value.phase)
        assertNull(missing.state.value.context)
        val model = OrganizationModel("o1", environment)
        model.refreshAll()
        assertFalse(model.state.value.context!!.authority.manager)
        // For a plain member, no invitations request is made at all.
        assertTrue(routes.sent(HTTPMethod.Get, "/administration/organizations/o1/invitations").isEmpty())
    }

    @Test
    fun anInvitationGoesOutOnlyForAFilledAddressAndAFailureKeepsIt() = runBlocking {
        val model = InviteModel(OrganizationInviteRoute("o1"), environment)
        model.editEmail("   ")
        assertFalse(model.state.value.canSend)
        // A blank address makes no request.
        model.send()
        assertTrue(routes.requests.isEmpty())
        model.editEmail(" new@acme.test ")
        routes.on(HTTPMethod.Post, "/administration/organizations/o1/invitations", refusal("invitation_exists"), 409)
        model.send()
        // After the refusal, the field keeps the address exactly as typed, spaces included, and
        // the screen stays open.
        assertEquals(" new@acme.test ", model.state.value.email)
        assertTrue(model.state.value.failure != null && trail.backs == 0)
        // The address sent is trimmed.
        assertEquals("""{"email":"new@acme.test"}""", body(routes.sent(HTTPMethod.Post, "/administration/organizations/o1/invitations").single()))
    }

    @Test
    fun peopleSearchOffersOnlyNonMembersAndAddsTheChosenOneAsMember() = runBlocking {
        access()
        members(member("u1", "owner"), member("u2", "member"))
        val model = PeopleModel(OrganizationPeopleRoute("o1"), environment)
        model.load()
        // A one-character query sends no search request; two characters do.
        model.search.edit("p")
        model.search.run()
        assertTrue(routes.sent(HTTPMethod.Get, "/administration/organizations/o1/people").isEmpty())
        model.search.edit("pe")
        routes.on(HTTPMethod.Get, "/administration/organizations/o1/people",
            """{"people":[{"displayName":"Person u2","userId":"u2"},{"displayName":"Person u3","userId":"u3"}]}""")
        model.search.run()
        val candidates = model.search.candidates(model.search.state.value)!!
        // u2 is already a member, so only u3 is offered.
        assertEquals(listOf("u3"), candidates.map { it.userId })
        assertEquals("q=pe", routes.requests.last().url.query)
        routes.on(HTTPMethod.Put, "/administration/organizations/o1/members/u3", "")
        // Choosing adds the person with the member role, and choose reports success with true.
        assertTrue(model.search.choose(candidates.single()))
        assertEquals("""{"role":"member"}""", body(routes.sent(HTTPMethod.Put, "/administration/organizations/o1/members/u3").single()))
    }

    @Test
    fun aMemberEditSendsOnlyWhatChangedAndTheLastOwnerCannotBeManaged() = runBlocking {
        access()
        members(member("u1", "owner"), member("u2", "member", position = "Clerk"))
        // u1 is the only owner. Loading that member yields no editable value, so the last owner
        // cannot be managed.
        val lastOwner = MemberModel(OrganizationMemberRoute("o1", "u1"), environment)
        lastOwner.load()
        assertNull(lastOwner.state.value.phase.value)

        val model = MemberModel(OrganizationMemberRoute("o1", "u2"), environment)
        model.load()
        // The position equals the stored one after trimming, so saving sends nothing.
        model.editPosition("  Clerk ")
        model.save()
        assertTrue(routes.requests.none { it.method == HTTPMethod.Put })
        model.choose(OrganizationRole.Administrator)
        routes.on(HTTPMethod.Put, "/administration/organizations/o1/members/u2", "")
        model.save()
        // Only the changed role is sent. The unchanged position is left out.
        assertEquals(listOf("""{"role":"administrator"}"""), routes.requests.filter { it.method == HTTPMethod.Put }.map(::body))
        routes.on(HTTPMethod.Delete, "/administration/organizations/o1/members/u2", "")
        model.confirmRemoval(true)
        model.remove()
        assertFalse(model.state.value.confirmingRemoval)
        assertEquals(1, routes.sent(HTTPMethod.Delete, "/administration/organizations/o1/members/u2").size)
        // Counts every back taken across this test's saves and the removal.
        assertEquals(2, trail.backs)
    }

    @Test
    fun platformAdministratorsAreReplacedByTheServersListAfterAGrantOrRevoke() = runBlocking {
        val admin = { id: String -> """{"active":true,"displayName":"Person $id","grantedAt":"2026-01-01T00:00:00Z","userId":"$id"}""" }
        routes.on(HTTPMethod.Get, "/administration/administrators", """{"administrators":[${admin("u1")}]}""")
        // The grant and revoke answers each carry the server's full list, which replaces the
        // model's list.
        routes.on(HTTPMethod.Put, "/administration/administrators/u5", """{"administrators":[${admin("u1")},${admin("u5")}]}""")
        routes.on(HTTPMethod.Delete, "/administration/administrators/u5", """{"administrators":[${admin("u1")}]}""")
        val model = AdministratorsModel(environment)
        model.load()
        // The model's own id comes from currentUserId.
        assertEquals("u1", model.state.value.selfId)
        // A successful grant returns null.
        assertNull(model.grant(OrganizationPerson(displayName = "Person u5", userId = "u5")))
        assertEquals(setOf("u1", "u5"), model.state.value.takenIds)
        model.askRevocation(model.state.value.phase.value!!.last())
        model.revoke(model.state.value.revocation!!)
        assertEquals(setOf("u1"), model.state.value.takenIds)
        // Two finished changes are counted: the grant and the revocation.
        assertEquals(2, model.state.value.completed)
    }

    @Test
    fun anInvitationLinkCarriesOneWellFormedTokenAndARefusalMayBeRetried() = runBlocking {
        // A token is read from both the web login link and the app-scheme login link.
        assertEquals("ab.cd", OrganizationInvitationLink.token(URI("https://app.example/login?organizationInvite=ab.cd")))
        assertEquals("ab.cd", OrganizationInvitationLink.token(URI("lifeos://login?organizationInvite=ab.cd")))
        // An extra path segment, or a token with three dot-separated parts, yields null.
        assertNull(OrganizationInvitationLink.token(URI("https://app.example/login/extra?organizationInvite=ab.cd")))
        assertNull(OrganizationInvitationLink.token(URI("https://app.example/login?organizationInvite=a.b.c")))
        assertEquals(OrganizationInvitationRoute("ab.cd"), OrganizationInvitationLink.token(URI("https://app.example/login?organizationInvite=ab.cd"))?.let(::OrganizationInvitationRoute))

        // The ledger runs in the test's scope and counts an outcome as settled when it is
        // accepted.
        val ledger = AcceptanceLedger<AcceptanceOutcome>(this) { it.isAccepted }
        routes.on(HTTPMethod.Post, "/organization-invitations/accept", refusal("invitation_expired", 410), 410)
        routes.on(HTTPMethod.Post, "/organization-invitations/accept", """{"acceptedAt":"2026-03-01T10:00:00Z","organizationId":"o1","organizationName":"Acme"}""")
        val model = InvitationAcceptanceModel("ab.cd", environment, ledger)
        model.accept()
        assertIs<AcceptanceOutcome.Refused>(model.state.value.outcome)
        model.retry()
        assertEquals(AcceptanceOutcome.Accepted("Acme"), model.state.value.outcome)
        // A second model for the same token shares the ledger. It sends nothing, because the
        // ledger already holds an accepted outcome for this token.
        InvitationAcceptanceModel("ab.cd", environment, ledger).accept()
        // Only the refused attempt and its retry reached the server.
        assertEquals(listOf("""{"token":"ab.cd"}""", """{"token":"ab.cd"}"""), routes.requests.map(::body))
    }

    @Test
    fun myOrganizationsTheAuditLogAndTheOrganizationCardReadTheServer() = runBlocking<Unit> {
        access()
        members(member("u1", "owner"), member("u2", "member"))
        val list = OrganizationsModel(environment)
        list.load()
        // Organizations appear in the server's order.
        assertEquals(listOf("Acme", "Home"), list.state.value.phase.value?.organizations?.map { it.name })

        routes.on(HTTPMethod.Get, "/administration/audit",
            """{"entries":[{"action":"organization.created","createdAt":"2026-03-01T10:00:00Z","id":"e1","targetId":"o1","targetName":"Acme"}]}""")
        val audit = AuditModel(environment)
        audit.load()
        // The audit row's target label is the target's name.
        assertEquals(listOf("Acme"), audit.state.value.phase.value?.map { it.targetLabel() })

        val surface = OrganizationSettingSurface(environment)
        val localizer = Localizer(CatalogLocale.En)
        val card = SettingCard("r1", mapOf("organizationId" to JsonPrimitive("o1")), localizer)
        val values = surface.read(card)
        // The member count for o1 is read as the string "2", from its two members.
        assertEquals(JsonPrimitive("2"), values["members"])
        // The members line opens the organization's route.
        assertEquals(OrganizationRoute("o1"), surface.lines(card, values).filterIsInstance<SettingLineSpec.Shown>().single { it.key == "members" }.route)
        // Performing addMember navigates to the organization's route.
        surface.perform(card, "addMember")
        assertEquals(listOf<Route>(OrganizationRoute("o1")), trail.shown)
        // Reading a card for an organization with no scripted members route fails with an
        // exception.
        assertFailsWith<Exception> { surface.read(SettingCard("r1", mapOf("organizationId" to JsonPrimitive("o7")), localizer)) }
    }

    @Test
    fun aCancelledAddLeavesThePeoplePickerFreeForTheNextAdd() = runBlocking {
        // choose suspends until it is cancelled, so the add never completes on its own.
        val search = PeopleSearchModel(PeopleSource(taken = { emptySet() }, search = { emptyList() }, choose = { awaitCancellation() }))
        val adding = launch { search.choose(OrganizationPerson(displayName = "Person u3", userId = "u3")) }
        // The yield lets choose start and mark the person as being chosen before the cancellation.
        yield()
        adding.cancelAndJoin()
        // After the cancellation, choosingId is cleared, so the picker is free for the next add.
        assertNull(search.state.value.choosingId)
    }
}
