/*
 * Wraps an ApiClient so that each platform-ops call builds an Endpoint with a method, path,
 * decoder and an optional query or JSON body, sends it, and returns the decoded contract model.
 * Reads use GET with an empty or cursor-only query. Writes use PUT with a body encoded through
 * contractJson. Routes that answer with envelopes are unwrapped before returning, and the class
 * keeps no state beyond the client.
 */
package life.lifeos.feature.administration.api

import life.lifeos.core.contracts.MediaProviderIncidentPage
import life.lifeos.core.contracts.ProviderBudget
import life.lifeos.core.contracts.ProviderKeyAnomalyPage
import life.lifeos.core.contracts.SetProviderBudget
import life.lifeos.core.contracts.StalledMediaJobPage
import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem
import life.lifeos.feature.administration.rules.PlanChange

/**
 * Typed platform-ops client. Decodes into the `:core:contracts` models — the
 * plan catalog, provider-key anomalies, provider budgets, the stalled-job
 * read model, and the media incident feed.
 */
class PlatformApi(private val client: ApiClient) {
    /**
     * Decodes the plans envelope through PlanCatalog and returns only its list, so an empty
     * catalog yields an empty list.
     */
    suspend fun plans(): List<SubscriptionPlan> =
        client.send(Endpoint(method = HTTPMethod.Get, path = PLANS, decoder = PlanCatalog.serializer(), query = emptyList())).plans

    /** PUT /administration/plans/{id} — returns the saved plan. */
    suspend fun savePlan(change: PlanChange, id: String): SubscriptionPlan =
        client.send(Endpoint(
            method = HTTPMethod.Put, path = "$PLANS/$id", decoder = SubscriptionPlan.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(PlanChange.serializer(), change).encodeToByteArray()),
        ))

    /**
     * Returns the decoded anomaly page whole; no cursor is sent, so only what the route returns by
     * default comes back.
     */
    suspend fun providerKeys(): ProviderKeyAnomalyPage =
        client.send(Endpoint(method = HTTPMethod.Get, path = "/administration/provider-keys", decoder = ProviderKeyAnomalyPage.serializer(),
            query = emptyList()))

    /**
     * Decodes through ProviderBudgetList and returns its budgets field, so callers get a bare
     * list.
     */
    suspend fun providerBudgets(tenantId: String): List<ProviderBudget> =
        client.send(Endpoint(method = HTTPMethod.Get, path = budgetsPath(tenantId), decoder = ProviderBudgetList.serializer(),
            query = emptyList())).budgets

    /**
     * The path extends the tenant prefix with the scope: tenant "t1" and scope "s2" give
     * /administration/tenants/t1/provider-budgets/s2.
     */
    suspend fun setProviderBudget(input: SetProviderBudget, scopeId: String, tenantId: String): ProviderBudget =
        client.send(Endpoint(
            method = HTTPMethod.Put, path = "${budgetsPath(tenantId)}/$scopeId",
            decoder = ProviderBudget.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(SetProviderBudget.serializer(), input).encodeToByteArray()),
        ))

    /**
     * A null before sends no query item, which asks for the first page; otherwise the value is
     * sent as cursor=<before>.
     */
    suspend fun stalledMedia(before: String?): StalledMediaJobPage =
        client.send(Endpoint(method = HTTPMethod.Get, path = "/media/stalled", decoder = StalledMediaJobPage.serializer(),
            query = cursor(before)))

    /**
     * Follows the same cursor rule as stalledMedia even though the parameter is named after; the
     * query key is still cursor.
     */
    suspend fun mediaIncidents(after: String?): MediaProviderIncidentPage =
        client.send(Endpoint(method = HTTPMethod.Get, path = "/media/incidents", decoder = MediaProviderIncidentPage.serializer(),
            query = cursor(after)))

    /**
     * Both budget routes build on this prefix, so changing it moves the read and the write
     * together.
     */
    private fun budgetsPath(tenantId: String): String = "/administration/tenants/$tenantId/provider-budgets"

    private companion object {
        /**
         * Both plans and savePlan use this base path; savePlan appends "/{id}".
         */
        const val PLANS = "/administration/plans"

        /** A single `cursor` query item, or none when no cursor is given. */
        fun cursor(value: String?): List<URLQueryItem> = listOfNotNull(value?.let { URLQueryItem("cursor", it) })
    }
}
