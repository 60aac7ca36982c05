package life.lifeos.feature.administration.tenants

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AdministrationAuditPage
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.contracts.QuotaResetReceipt
import life.lifeos.core.contracts.QuotaUsagePreview
import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.PhaseSlot

/**
 * One tenant's detail card: the subscription, quota, runtime and audit
 * regions each load into their own slot and report their own failure, while
 * the decommission sub-model tracks the tenant's state.
 */
class TenantCardModel(
    val tenantId: String,
    val directory: TenantDirectory,
) {
    val environment: AdministrationEnvironment = directory.environment

    /** The tenant as the directory holds it; null when it is not listed. */
    val tenant: ManagedTenant? get() = directory.tenant(tenantId)

    /** Decommission state of this tenant. */
    val decommission = TenantStateModel(tenantId, directory)

    val subscription = slot<TenantSubscription>("tenant_subscription_failed")
    val quota = slot<QuotaUsagePreview>("tenant_quota_failed")
    val runtime = slot<RuntimeAllocationStatus>("tenant_runtime_failed")
    val audit = slot<AdministrationAuditPage>("tenant_audit_failed")

    private val _quotaReset = MutableStateFlow(QuotaReset())
    val quotaReset: StateFlow<QuotaReset> = _quotaReset.asStateFlow()

    /** Loads the subscription and, when operations are visible, quota,
     * runtime, audit and the decommission state, all concurrently. Returns
     * once every fetch has settled. */
    suspend fun load() {
        directory.show()
        // Runs after show(); if permissions are still null then, nothing is fetched and every slot
        // keeps its previous state.
        val permissions = directory.permissions ?: return
        // A tenant the directory does not list gets no fetches at all.
        tenant ?: return
        coroutineScope {
            launch { loadSubscription() }
            // Returning here leaves only the subscription fetch running, and coroutineScope still
            // waits for it, so without operations visibility load settles after the subscription
            // alone.
            if (!permissions.seesOperations) return@coroutineScope
            launch { loadQuota() }
            launch { loadRuntime() }
            launch { loadAudit() }
            launch { decommission.observe() }
        }
    }

    suspend fun loadSubscription() {
        subscription.fill { environment.tenants.subscription(tenantId) }
    }

    suspend fun loadQuota() {
        quota.fill { environment.tenants.quota(tenantId) }
    }

    suspend fun loadRuntime() {
        runtime.fill { environment.tenants.runtime(tenantId) }
    }

    suspend fun loadAudit() {
        audit.fill { environment.tenants.audit(tenantId) }
    }

    /** Opens the quota reset step with no previous receipt. */
    fun openQuotaReset() {
        // Reopening drops the receipt of any earlier reset.
        _quotaReset.value = QuotaReset(open = true)
    }

    /** Closes the quota reset step, keeping its receipt. */
    fun closeQuotaReset() {
        _quotaReset.value = _quotaReset.value.copy(open = false)
    }

    /** Records the receipt of a completed reset and reloads the quota. */
    suspend fun quotaWasReset(receipt: QuotaResetReceipt) {
        // A fresh QuotaReset both stores the receipt and closes the step. The quota reloads
        // afterwards so the card shows the post-reset usage.
        _quotaReset.value = QuotaReset(receipt = receipt)
        loadQuota()
    }

    /**
     * Each slot reports its failures under its own event name, tagged with this tenant's id.
     */
    private fun <T : Any> slot(event: String): PhaseSlot<T> =
        PhaseSlot(event) { name, failure ->
            environment.reporter.failed(name, failure, mapOf("tenant" to tenantId))
        }

    data class QuotaReset(
        val open: Boolean = false,
        val receipt: QuotaResetReceipt? = null,
    )
}
