/*
 * Wraps the administration HTTP endpoints for managed tenants in suspend calls, each of which
 * builds one Endpoint and hands it to the shared ApiClient. Request bodies are made by encoding a
 * contract object with contractJson into UTF-8 bytes inside RequestBody.Json. Responses are
 * decoded by the serializer passed to each Endpoint. Per-tenant routes are built by tenantPath
 * under the tenants root, while access and audit use their own fixed paths. The class keeps no
 * state beyond the client, so the calls are independent and need no particular order.
 */
package life.lifeos.feature.administration.api

import life.lifeos.core.contracts.AccountDeletionRequest
import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.AdministrationAuditPage
import life.lifeos.core.contracts.CreateTenantInput
import life.lifeos.core.contracts.ManagedTenantPage
import life.lifeos.core.contracts.QuotaResetReceipt
import life.lifeos.core.contracts.QuotaUsagePreview
import life.lifeos.core.contracts.ResetQuota
import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.contracts.TenantDecommission
import life.lifeos.core.contracts.TenantReceipt
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem
import life.lifeos.feature.administration.rules.SubscriptionAssignment

public class TenantsApi(private val client: ApiClient) {
    public suspend fun access(): AdministrationAccess =
        client.send(Endpoint(HTTPMethod.Get, "/administration/access", AdministrationAccess.serializer(), emptyList()))

    /**
     * Pages through tenants. A null after sends no query items, which requests the first page. Any
     * other value goes out as the single cursor query item, so after = "p2" yields one item,
     * cursor=p2.
     */
    public suspend fun tenants(after: String?): ManagedTenantPage =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                TENANTS,
                ManagedTenantPage.serializer(),
                listOfNotNull(after?.let { URLQueryItem("cursor", it) }),
            ),
        )

    /**
     * Posts to the bare tenants root, the same path that tenants reads with GET.
     */
    public suspend fun create(input: CreateTenantInput): TenantReceipt =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                TENANTS,
                TenantReceipt.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CreateTenantInput.serializer(), input).encodeToByteArray()),
            ),
        )

    /**
     * Uses sendRaw with the NoContent serializer and ignores its result, so the call returns Unit.
     * The flag is wrapped in a TenantActivity object rather than sent as a bare boolean.
     */
    public suspend fun setActive(active: Boolean, tenantId: String) {
        client.sendRaw(
            Endpoint(
                HTTPMethod.Put,
                tenantPath(tenantId, "active"),
                NoContent.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TenantActivity.serializer(), TenantActivity(active)).encodeToByteArray()),
            ),
        )
    }

    public suspend fun quota(tenantId: String): QuotaUsagePreview =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                tenantPath(tenantId, "quota"),
                QuotaUsagePreview.serializer(),
                emptyList(),
            ),
        )

    /**
     * Posts to the two-segment tail quota/reset, which tenantPath joins as given, so tenant t1
     * gives /administration/tenants/t1/quota/reset.
     */
    public suspend fun resetQuota(input: ResetQuota, tenantId: String): QuotaResetReceipt =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                tenantPath(tenantId, "quota/reset"),
                QuotaResetReceipt.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(ResetQuota.serializer(), input).encodeToByteArray()),
            ),
        )

    public suspend fun runtime(tenantId: String): RuntimeAllocationStatus =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                tenantPath(tenantId, "runtime"),
                RuntimeAllocationStatus.serializer(),
                emptyList(),
            ),
        )

    /**
     * Reads the decommission state with a GET and no query items. The overload below posts to the
     * same path with a request body, and both decode a TenantDecommission.
     */
    public suspend fun decommission(tenantId: String): TenantDecommission =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                tenantPath(tenantId, "decommission"),
                TenantDecommission.serializer(),
                emptyList(),
            ),
        )

    public suspend fun decommission(request: AccountDeletionRequest, tenantId: String): TenantDecommission =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                tenantPath(tenantId, "decommission"),
                TenantDecommission.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(AccountDeletionRequest.serializer(), request).encodeToByteArray()),
            ),
        )

    /**
     * Audit entries do not sit under the tenant path. The tenant is passed instead as the targetId
     * query item on the shared audit route.
     */
    public suspend fun audit(tenantId: String): AdministrationAuditPage =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/administration/audit",
                AdministrationAuditPage.serializer(),
                listOf(URLQueryItem("targetId", tenantId)),
            ),
        )

    public suspend fun subscription(tenantId: String): TenantSubscription =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                tenantPath(tenantId, "subscription"),
                TenantSubscription.serializer(),
                emptyList(),
            ),
        )

    /**
     * Sends a PUT to the same path that subscription reads with GET, and returns the
     * TenantSubscription decoded from the response.
     */
    public suspend fun assign(assignment: SubscriptionAssignment, tenantId: String): TenantSubscription =
        client.send(
            Endpoint(
                HTTPMethod.Put,
                tenantPath(tenantId, "subscription"),
                TenantSubscription.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(SubscriptionAssignment.serializer(), assignment).encodeToByteArray()),
            ),
        )

    /**
     * Joins the tenants root, the id and the tail with slashes, so ("t1", "runtime") gives
     * /administration/tenants/t1/runtime. A tail starting with a slash would produce a double
     * slash.
     */
    private fun tenantPath(tenantId: String, tail: String): String = "$TENANTS/$tenantId/$tail"

    private companion object {
        /**
         * Root path shared by tenants, create and every result of tenantPath.
         */
        const val TENANTS: String = "/administration/tenants"
    }
}
