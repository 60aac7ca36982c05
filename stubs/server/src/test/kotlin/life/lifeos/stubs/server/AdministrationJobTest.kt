package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.CreateTenantInput
import life.lifeos.core.contracts.ProviderBudgetState
import life.lifeos.core.contracts.ProviderKeyAnomalyState
import life.lifeos.core.contracts.TenantDecommissionState
import life.lifeos.core.network.ApiError
import life.lifeos.feature.administration.api.PlatformApi
import life.lifeos.feature.administration.api.TenantsApi
import life.lifeos.feature.administration.rules.BudgetDraft
import life.lifeos.feature.administration.rules.DecommissionStage
import life.lifeos.feature.administration.rules.PlanDraft
import life.lifeos.feature.administration.rules.QuotaResetDraft
import life.lifeos.feature.administration.rules.QuotaResetRefusal
import life.lifeos.feature.administration.rules.SubscriptionDraft
import life.lifeos.feature.administration.rules.TenantCreationRefusal
import org.junit.jupiter.api.Test

/** The platform administration jobs through the administration part's own API and rule classes, against the local server. */
class AdministrationJobTest {
    @Test
    fun `an administrator creates a tenant, resets its quota, moves it to a new plan, budgets a scope and retires the tenant`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val tenants = TenantsApi(alice.api)
            val platform = PlatformApi(alice.api)
            assertEquals("platform_administrator_required", assertFailsWith<ApiError> { tenants.tenants(null) }.code)
            server.organizations.grant(server.accounts.all.single { it.email == "alice@example.test" })

            val acme = tenants.create(CreateTenantInput("c-1", "ops@acme.test", "Acme")).tenantId
            val taken = assertFailsWith<ApiError> { tenants.create(CreateTenantInput("c-2", "bob@example.test", "Bob's")) }
            assertEquals(TenantCreationRefusal.EmailTaken, TenantCreationRefusal.of(taken.code))
            assertEquals(listOf("alice", "bob", "Acme"), tenants.tenants(null).tenants.map { it.name })

            // A reset goes through once for the usage reviewed; the same review again is stale.
            val preview = tenants.quota(acme)
            val (_, reset) = QuotaResetDraft("over-use", confirmed = true).intent(preview) { "r-1" }
            assertEquals(preview.used, tenants.resetQuota(reset, acme).expectedUsed)
            val again = QuotaResetDraft("again", confirmed = true).intent(preview) { "r-2" }.second
            assertEquals(QuotaResetRefusal.Stale, QuotaResetRefusal.of(assertFailsWith<ApiError> { tenants.resetQuota(again, acme) }.code))

            val pro = PlanDraft.of(null).copy(id = "pro", title = "Pro", limit = "500")
            platform.savePlan(pro.change!!, "pro")
            assertEquals("revision_conflict", assertFailsWith<ApiError> { platform.savePlan(pro.change!!, "pro") }.code)
            val draft = SubscriptionDraft.of(tenants.subscription(acme)) { null }.copy(planId = "pro")
            assertEquals(500.0, tenants.assign(draft.assignment, acme).plan.dailyTurnLimit)
            assertEquals(500L, tenants.quota(acme).limit)

            val budget = platform.providerBudgets(acme).single()
            val (_, raise) = BudgetDraft(budget).edit("12.50").intent { "b-1" }!!
            assertEquals(ProviderBudgetState.Confirmed, platform.setProviderBudget(raise, budget.scopeId, acme).state)
            tenants.setActive(false, acme)
            assertEquals(ProviderKeyAnomalyState.Orphan, platform.providerKeys().anomalies.single { it.tenantId == acme }.state)

            val stage = DecommissionStage.begin(tenants.decommission(acme)) { "d-1" }
            assertEquals(TenantDecommissionState.Retiring, tenants.decommission(stage.intent!!.request, acme).state)
            assertEquals("tenant_retiring", assertFailsWith<ApiError> { tenants.setActive(true, acme) }.code)
            assertEquals("own_tenant", assertFailsWith<ApiError> { tenants.setActive(false, tenants.access().personalTenantId!!) }.code)
            assertTrue(tenants.audit(acme).entries.any { it.action == "tenant.quota_reset" && it.targetName == "over-use" })
        }
    }
}
