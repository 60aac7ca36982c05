/*
 * Drives the administration models, stores and setting surfaces end to end against a scripted
 * in-memory transport. Each test queues JSON answers on Routes, calls the model the way a screen
 * would, then asserts on the model's state and on the request bodies and queries Routes recorded.
 * The shared environment fixes the clock and numbers request ids request-1, request-2 and so on,
 * so each test can show which submit used which id. Each test gets a fresh instance, so the
 * counter and the queues start empty.
 */
package life.lifeos.feature.administration

import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.settings.SettingCard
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
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.artifact.PlanSettingSurface
import life.lifeos.feature.administration.artifact.TenantSettingSurface
import life.lifeos.feature.administration.budgets.ProviderBudgetsModel
import life.lifeos.feature.administration.media.MediaFeeds
import life.lifeos.feature.administration.plans.PlanEditorModel
import life.lifeos.feature.administration.plans.PlansStore
import life.lifeos.feature.administration.providerkeys.ProviderKeysModel
import life.lifeos.feature.administration.rules.DecommissionStage
import life.lifeos.feature.administration.rules.PlanDraft
import life.lifeos.feature.administration.subscription.SubscriptionEditorModel
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.AdministrationReporter
import life.lifeos.feature.administration.support.FormFailure
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.Sources
import life.lifeos.feature.administration.support.value
import life.lifeos.feature.administration.tenants.QuotaResetModel
import life.lifeos.feature.administration.tenants.TenantCardModel
import life.lifeos.feature.administration.tenants.TenantCreationModel
import life.lifeos.feature.administration.tenants.TenantDirectory

/** The administration jobs through the part's own models and API clients, against a scripted server. */
class AdministrationRulesTest {
    /** Answers by method and path, in the order each answer was queued; the last one repeats. */
    private class Routes : HTTPTransport {
        /**
         * Every request is recorded in arrival order, including ones later refused, so tests can
         * count retries and inspect the exact bodies sent.
         */
        val requests = mutableListOf<HTTPRequest>()
        /**
         * Keyed by "METHOD path" with the "/api" prefix removed, so tests name paths the way the
         * API documents them.
         */
        private val answers = mutableMapOf<String, ArrayDeque<Pair<Int, String>>>()

        /**
         * Each call adds one answer to the back of that route's queue, so two calls on one route
         * script a first reply and then a later one.
         */
        fun on(method: HTTPMethod, path: String, json: String, status: Int = 200) {
            answers.getOrPut("$method $path") { ArrayDeque() }.addLast(status to json)
        }

        /**
         * Matches on the full URL path, which carries the "/api" prefix that on() leaves out.
         */
        fun sent(method: HTTPMethod, path: String) = requests.filter { it.method == method && it.url.path == "/api$path" }

        /**
         * An unscripted route makes getValue throw, so a model that calls an unexpected endpoint
         * fails the test.
         */
        override suspend fun send(request: HTTPRequest): HTTPResponse {
            requests += request
            val queue = answers.getValue("${request.method} ${request.url.path.removePrefix("/api")}")
            // The answer is consumed only while others wait behind it; the final one stays, so
            // repeated reloads or retries all get it.
            val (status, json) = if (queue.size > 1) queue.removeFirst() else queue.first()
            return HTTPResponse(status, emptyMap(), emptyMap(), json.encodeToByteArray())
        }

        /**
         * Uploads ignore the payload and progress callback and answer like a plain send on the
         * same route.
         */
        override suspend fun upload(request: HTTPRequest, body: ByteArray, progress: ((Double) -> Unit)?) = send(request)
    }

    private val routes = Routes()
    private val logger = Logger("test", MemoryLogSink())
    /**
     * The token provider always returns the same token, so renewal after a rejection never changes
     * the outgoing requests.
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
     * Counts ids handed out; a retry that reuses its id leaves this unchanged, while a renewed id
     * advances it.
     */
    private var issued = 0
    /**
     * The fixed clock makes any time-derived values, such as a default subscription expiry,
     * exactly predictable.
     */
    private val environment = AdministrationEnvironment(
        client,
        AdministrationReporter(logger, ToastCenter(logger), { Localizer(CatalogLocale.En) }),
        { null },
        Sources(newRequestId = { "request-${++issued}" }, now = { Instant.parse("2026-03-01T10:15:42Z") }),
    )
    /**
     * Shared by the tenant tests, so the card, reset and setting-surface models all read the
     * tenants it has loaded.
     */
    private val directory = TenantDirectory(environment)

    /**
     * Builds a server refusal body whose code the models map to known form failures; the status in
     * the body defaults to a conflict.
     */
    private fun refusal(code: String, status: Int = 409) = """{"code":"$code","details":{},"retry":"never","status":$status}"""
    /**
     * The creation day is taken from the last character of the id, so tenant ids here must end in
     * a single digit to give valid JSON timestamps.
     */
    private fun tenant(id: String, active: Boolean = true) =
        """{"active":$active,"createdAt":"2026-01-0${id.last()}T08:00:00Z","email":"$id@example.test","id":"$id","name":"Tenant $id"}"""
    /**
     * Reads a sent body as text; the non-null assertion means it is only called on requests that
     * carry a body.
     */
    private fun body(request: HTTPRequest) = request.body!!.decodeToString()

    /**
     * Scripts the access call as a platform administrator whose personal tenant is t1, followed by
     * the first tenants page.
     */
    private fun platformAdministrator(vararg tenants: String, next: String? = null) {
        routes.on(HTTPMethod.Get, "/administration/access", """{"organizations":[],"personalTenantId":"t1","platformAdministrator":true}""")
        // Produces a fragment like ,"nextCursor":"c2" that is spliced after the tenants array, or
        // nothing when no next page exists.
        val cursor = next?.let { ""","nextCursor":"$it"""" }.orEmpty()
        routes.on(HTTPMethod.Get, "/administration/tenants", """{"tenants":[${tenants.joinToString(",")}]$cursor}""")
    }

    @Test
    fun tenantsLoadWithThePermissionsAndPageByCursorWithoutRepeats() = runBlocking {
        // The second page repeats t2, so the merged feed has to drop duplicates rather than append
        // blindly.
        platformAdministrator(tenant("t1"), tenant("t2"), next = "c2")
        routes.on(HTTPMethod.Get, "/administration/tenants", """{"tenants":[${tenant("t2")},${tenant("t3")}]}""")
        directory.show()
        assertIs<LoadPhase.Loaded<*>>(directory.state.value.phase)
        val permissions = directory.permissions!!
        assertTrue(permissions.canCreateTenants && permissions.isOwn("t1"))
        // t1 is the administrator's own tenant, so its state cannot be changed even though it can
        // be seen.
        assertFalse(permissions.canChangeState("t1"))
        assertTrue(permissions.canChangeState("t2"))
        assertTrue(directory.state.value.feed.canLoadMore)

        directory.loadMore()
        assertEquals(listOf("t1", "t2", "t3"), directory.state.value.feed.items.map { it.id })
        // The follow-up request carries the cursor from the first page as its only query.
        assertEquals("cursor=c2", routes.sent(HTTPMethod.Get, "/administration/tenants").last().url.query)
        // The second page has no nextCursor, which ends paging.
        assertFalse(directory.state.value.feed.canLoadMore)
    }

    @Test
    fun aTenantIsCreatedOnlyForAMailboxAndKeepsItsRequestIdUntilItLands() = runBlocking {
        val model = TenantCreationModel(directory)
        // Leading and trailing spaces are trimmed before sending, as the later check on the body's
        // name as Acme shows.
        model.editName("  Acme ")
        model.editEmail("not-an-address")
        model.submit()
        assertTrue(model.state.value.emailInvalid)
        // Validation happens locally; an invalid address never reaches the server.
        assertTrue(routes.requests.isEmpty())

        model.editEmail("owner@acme.test")
        // Queued first, so the first real submit gets the email_taken conflict and the second
        // submit gets the created tenant.
        routes.on(HTTPMethod.Post, "/administration/tenants", refusal("email_taken"), 409)
        routes.on(HTTPMethod.Post, "/administration/tenants",
            """{"createdAt":"2026-03-01T10:00:00Z","email":"owner@acme.test","name":"Acme","tenantId":"t9","userId":"u9"}""")
        model.submit()
        assertEquals(FormFailure.Known(StringKeys.administrationTenantsCreateEmailTaken), model.state.value.failure)
        model.submit()
        val sent = routes.sent(HTTPMethod.Post, "/administration/tenants").map(::body)
        assertEquals(2, sent.size)
        // Both attempts carry request-1: a refused submit keeps its id, so the server can treat
        // the retry as the same creation.
        assertTrue(sent.all { "\"clientRequestId\":\"request-1\"" in it && "\"name\":\"Acme\"" in it })
        assertEquals("t9", model.state.value.receipt?.tenantId)
        // Landing a tenant clears the draft, leaving the receipt for display.
        assertEquals("", model.state.value.draft.name)
    }

    @Test
    fun aQuotaResetNeedsAReasonAndConfirmationAndRenewsItsIdAfterAStalePreview() = runBlocking {
        platformAdministrator(tenant("t2"))
        directory.show()
        val card = TenantCardModel("t2", directory)
        // The preview reports 42 used; the reset sends this as its expected usage.
        routes.on(HTTPMethod.Get, "/administration/tenants/t2/quota",
            """{"limit":100,"measurement":"turns","period":"2026-03","planId":"pro","tenantId":"t2","used":42.0}""")
        card.loadQuota()
        val reset = QuotaResetModel(card)
        // A blank reason counts as empty after trimming, so confirmation alone is not enough.
        reset.editReason("  ")
        reset.toggleConfirmed()
        // canSubmit needs both the form state and the loaded quota, read from the card's loaded
        // phase.
        assertFalse(reset.canSubmit(reset.state.value, reset.quota.value.let { (it as LoadPhase.Loaded).value }))
        reset.editReason("billing error")

        // The first reset is refused as a stale preview; the second succeeds.
        routes.on(HTTPMethod.Post, "/administration/tenants/t2/quota/reset", refusal("quota_preview_stale"), 409)
        routes.on(HTTPMethod.Post, "/administration/tenants/t2/quota/reset",
            """{"clientRequestId":"request-2","expectedUsed":0,"measurement":"turns","period":"2026-03","reason":"billing error","resetAt":"2026-03-01T10:16:00Z","tenantId":"t2"}""")
        reset.submit()
        assertEquals(FormFailure.Known(StringKeys.administrationTenantsQuotaStale), reset.state.value.failure)
        // A stale refusal makes the card reload the quota, hence the second GET.
        assertEquals(2, routes.sent(HTTPMethod.Get, "/administration/tenants/t2/quota").size)
        // The retry after a stale preview goes out with a new id, request-2, because the request
        // now rests on a new preview.
        reset.submit()
        val sent = routes.sent(HTTPMethod.Post, "/administration/tenants/t2/quota/reset").map(::body)
        // The first attempt pins the previewed usage, 42.0, alongside its id and the trimmed
        // reason.
        assertTrue("\"clientRequestId\":\"request-1\"" in sent[0] && "\"expectedUsed\":42.0" in sent[0] && "\"reason\":\"billing error\"" in sent[0])
        assertTrue("\"clientRequestId\":\"request-2\"" in sent[1])
        assertEquals("request-2", card.quotaReset.value.receipt?.clientRequestId)
    }

    @Test
    fun deactivationWaitsForConfirmationAndDecommissionPinsTheSeenRevision() = runBlocking {
        platformAdministrator(tenant("t2"))
        directory.show()
        val model = TenantCardModel("t2", directory).decommission
        // Toggling an active tenant only opens a confirmation; no state change is sent yet.
        model.toggle(directory.tenant("t2")!!)
        assertTrue(model.state.value.confirmingDeactivation)
        assertTrue(routes.requests.none { it.method == HTTPMethod.Put })

        routes.on(HTTPMethod.Put, "/administration/tenants/t2/active", "")
        // Confirming sends the new flag and also updates the directory's cached tenant, so no
        // reload is needed.
        model.setActive(false)
        assertEquals("""{"active":false}""", body(routes.sent(HTTPMethod.Put, "/administration/tenants/t2/active").single()))
        assertFalse(directory.tenant("t2")!!.active)

        // One status template for both calls; %s is filled with the decommission state each reply
        // reports, and both carry revision r7.
        val status = """{"providerAccess":{"state":"pending","unconfirmed":[]},"retained":[],"revision":"r7","steps":[],"tenantId":"t2","state":"%s"}"""
        routes.on(HTTPMethod.Get, "/administration/tenants/t2/decommission", status.format("absent"))
        routes.on(HTTPMethod.Post, "/administration/tenants/t2/decommission", status.format("retiring"))
        // Beginning removal loads the current status and asks for confirmation.
        model.beginRemoval()
        assertTrue(model.state.value.confirmingRemoval)
        model.confirmRemoval()
        val request = body(routes.sent(HTTPMethod.Post, "/administration/tenants/t2/decommission").single())
        // The start request pins the revision r7 seen in the loaded status, carries a fresh id and
        // includes the DELETE-ACCOUNT confirmation text.
        assertTrue("\"expectedRevision\":\"r7\"" in request && "\"clientRequestId\":\"request-1\"" in request && "DELETE-ACCOUNT" in request)
        // A retiring tenant is polled and blocks other actions until it settles.
        assertTrue(model.state.value.stage.polls && model.state.value.stage.blocksActions)
        // Checks the mapping alone: a status reporting Retired is read as the Retired stage.
        assertEquals(DecommissionStage.Retired, DecommissionStage.observed(model.state.value.stage.status!!.copy(state = life.lifeos.core.contracts.TenantDecommissionState.Retired)))
    }

    @Test
    fun theSubscriptionEditorSendsThePlanStatusAndAFlooredDefaultTerm() = runBlocking {
        routes.on(HTTPMethod.Get, "/administration/tenants/t2/subscription",
            """{"plan":{"enabled":true,"id":"free","title":"Free"},"status":"active","tenantId":"t2","usedToday":3}""")
        routes.on(HTTPMethod.Get, "/administration/plans",
            """{"plans":[{"enabled":true,"id":"free","title":"Free"},{"enabled":true,"id":"pro","title":"Pro"},{"enabled":false,"id":"old","title":"Old"}]}""")
        val model = SubscriptionEditorModel("t2", environment)
        model.load()
        // A disabled plan is ignored, so the draft keeps the current plan, free.
        model.choosePlan(SubscriptionPlan(enabled = false, id = "old", title = "Old"))
        assertEquals("free", model.state.value.draft?.planId)
        model.choosePlan(SubscriptionPlan(enabled = true, id = "pro", title = "Pro"))
        // Switching off unlimited gives the draft a default expiry computed from the fixed clock,
        // with the seconds dropped.
        model.setUnlimited(false)
        routes.on(HTTPMethod.Put, "/administration/tenants/t2/subscription",
            """{"expiresAt":"2026-03-31T10:15:00.000Z","plan":{"enabled":true,"id":"pro","title":"Pro"},"status":"active","tenantId":"t2","usedToday":3}""")
        assertTrue(model.save())
        val sent = body(routes.sent(HTTPMethod.Put, "/administration/tenants/t2/subscription").single())
        // The body sends the chosen plan, the floored expiry and the unchanged status.
        assertTrue("\"planId\":\"pro\"" in sent && "\"expiresAt\":\"2026-03-31T10:15:00.000Z\"" in sent && "\"status\":\"active\"" in sent)
    }

    @Test
    fun aProviderBudgetRisesOnlyAboveItsFloorAndUpToItsMaximum() = runBlocking {
        // Desired 5000 cents and a maximum of 20000 cents set the bounds the edits are checked
        // against.
        val budget = """{"availability":"active","desiredLimitCents":5000,"expiresSoon":false,"lowBalance":false,"maximumLimitCents":20000,""" +
            """"revision":"b1","scopeId":"scope-1","scopeKind":"personal","state":"confirmed","tenantId":"t2"}"""
        routes.on(HTTPMethod.Get, "/administration/tenants/t2/provider-budgets", """{"budgets":[$budget]}""")
        val model = ProviderBudgetsModel("t2", environment)
        model.load()
        // Cents are shown as a two-decimal amount: 5000 becomes 50.00.
        assertEquals("50.00", model.state.value.amount("scope-1"))
        // Each is refused: 50 is not above the current limit, 200.01 exceeds the maximum, 12.345
        // has three decimals, and abc is not a number.
        for (refused in listOf("50", "200.01", "12.345", "abc")) {
            model.edit("scope-1", refused)
            assertFalse(model.state.value.canSave("scope-1"), refused)
        }
        // A comma is read as the decimal separator: 75,5 means 75.50, or 7550 cents.
        model.edit("scope-1", "75,5")
        assertTrue(model.state.value.canSave("scope-1"))
        routes.on(HTTPMethod.Put, "/administration/tenants/t2/provider-budgets/scope-1", refusal("provider_unavailable", 503), 503)
        // Both saves meet the unavailable provider; the server is called each time.
        model.save("scope-1")
        model.save("scope-1")
        val sent = routes.sent(HTTPMethod.Put, "/administration/tenants/t2/provider-budgets/scope-1").map(::body)
        // Both attempts send an identical body, with the same request id and the expected revision
        // b1, so a retry cannot apply the change twice.
        assertEquals(listOf("""{"clientRequestId":"request-1","expectedRevision":"b1","limitCents":7550.0}"""), sent.distinct())
        assertEquals(2, sent.size)
        assertTrue("scope-1" in model.state.value.saveFailures)
    }

    @Test
    fun aNewPlanIdIsCheckedAgainstAFreshCatalogAndTheSavedPlanJoinsIt() = runBlocking {
        // An id that starts with a digit is invalid.
        assertFalse(PlanDraft.of(null).copy(id = "2pro", title = "Pro").isValid)
        assertFalse(PlanDraft.of(null).copy(id = "pro", title = "Pro", limit = "1.5").isValid)
        // The limit must be a whole number; leading zeros are accepted, so 007 gives a limit of
        // 7.0.
        assertEquals(7.0, PlanDraft.of(null).copy(id = "pro", title = "Pro", limit = "007").change?.dailyTurnLimit)

        routes.on(HTTPMethod.Get, "/administration/plans", """{"plans":[{"enabled":true,"id":"pro","title":"Pro"}]}""")
        val store = PlansStore(environment)
        val editor = PlanEditorModel(null, store)
        editor.editId("pro")
        editor.editTitle(" Pro 2 ")
        // pro already exists in the catalog loaded from the server, so saving is refused before
        // any PUT.
        assertFalse(editor.save())
        assertEquals(FormFailure.Known(StringKeys.nativeAdministrationPlanIdTaken), editor.state.value.failure)

        editor.editId("team")
        editor.editLimit("250")
        routes.on(HTTPMethod.Put, "/administration/plans/team", """{"dailyTurnLimit":250,"enabled":true,"id":"team","revision":"p1","title":"Pro 2"}""")
        assertTrue(editor.save())
        // The id travels only in the path; the body has the trimmed title and the limit as a
        // double.
        assertEquals("""{"dailyTurnLimit":250.0,"enabled":true,"title":"Pro 2"}""",
            body(routes.sent(HTTPMethod.Put, "/administration/plans/team").single()))
        // The saved plan is added to the store's loaded list without a reload, after the existing
        // pro.
        assertEquals(listOf("pro", "team"), store.state.value.phase.let { (it as LoadPhase.Loaded).value.map { plan -> plan.id } })
        assertNull(store.state.value.refreshFailure)
    }

    @Test
    fun mediaIncidentsPageByCursorAndProviderKeysLoadTheirSweep() = runBlocking {
        val incident = { turn: String ->
            """{"at":"2026-03-01T09:00:00Z","attempts":2,"code":"timeout","kind":"image","roomId":"r1","tenantId":"t2","turnId":"$turn"}"""
        }
        // The second page repeats incident a, which the feed drops; nextCursor is only on the
        // first page.
        routes.on(HTTPMethod.Get, "/media/incidents", """{"incidents":[${incident("a")}],"nextCursor":"n2","platformWide":true}""")
        routes.on(HTTPMethod.Get, "/media/incidents", """{"incidents":[${incident("a")},${incident("b")}],"platformWide":true}""")
        val feed = MediaFeeds.incidents(environment)
        feed.show()
        feed.loadMore()
        assertEquals(listOf("a", "b"), feed.state.value.feed.items.map { it.turnId })
        // The first page is requested without a query, the second with the cursor.
        assertEquals(listOf(null, "cursor=n2"), routes.requests.map { it.url.query })
        // The loaded phase's value carries the platformWide flag from the reply.
        assertEquals(true, feed.state.value.phase.value)

        routes.on(HTTPMethod.Get, "/administration/provider-keys", """{"anomalies":[],"observedAt":"2026-03-01T08:00:00Z"}""")
        val keys = ProviderKeysModel(environment)
        keys.load()
        assertEquals("2026-03-01T08:00:00Z", keys.page.phase.value.value?.observedAt)
    }

    @Test
    fun theTenantCardFindsItsTenantPageByPageAndThePlanCardSavesOnlyAValidDraft() = runBlocking {
        val localizer = Localizer(CatalogLocale.En)
        // t3 sits only on the second page, so reading its card makes the directory load the next
        // page.
        platformAdministrator(tenant("t1"), next = "c2")
        routes.on(HTTPMethod.Get, "/administration/tenants", """{"tenants":[${tenant("t3")}]}""")
        val tenants = TenantSettingSurface(directory)
        val card = SettingCard("r1", mapOf("tenantId" to JsonPrimitive("t3")), localizer)
        tenants.read(card)
        assertTrue("Tenant t3" in tenants.head(card).place)
        // An id found on no page is an error, not an empty card.
        assertFailsWith<Exception> { tenants.read(SettingCard("r1", mapOf("tenantId" to JsonPrimitive("t8")), localizer)) }

        routes.on(HTTPMethod.Get, "/administration/plans", """{"plans":[{"enabled":true,"id":"pro","revision":"p1","title":"Pro"}]}""")
        routes.on(HTTPMethod.Put, "/administration/plans/pro", """{"enabled":true,"id":"pro","revision":"p2","title":"Pro+"}""")
        val store = PlansStore(environment)
        val plans = PlanSettingSurface(store)
        val planCard = SettingCard("r1", mapOf("planId" to JsonPrimitive("pro")), localizer)
        // Reading a plan card exposes the plan title under the setting name "name".
        assertEquals(JsonPrimitive("Pro"), plans.read(planCard)["name"])
        // A negative daily limit is refused, so no PUT is sent for it.
        assertFailsWith<Exception> { plans.write(planCard, mapOf("dailyLimit" to JsonPrimitive("-1"))) }
        plans.write(planCard, mapOf("name" to JsonPrimitive("Pro+")))
        // The write keeps fields it was not given and pins the revision p1 read from the catalog.
        assertEquals("""{"dailyTurnLimit":null,"enabled":true,"title":"Pro+","revision":"p1"}""", body(routes.sent(HTTPMethod.Put, "/administration/plans/pro").single()))
        // The stored plan takes the revision from the server's reply.
        assertEquals("p2", store.state.value.plan("pro")?.revision)
    }
}
