package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod

/** Administration client: access probe and tenant subscription routes. */
class AdministrationApi(private val client: ApiClient) {
    /** Access probe; its result may name the caller's personal tenant. */
    suspend fun access(): AdministrationAccess =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/administration/access",
                AdministrationAccess.serializer(),
            ),
        )

    /** One tenant's subscription. */
    suspend fun subscription(tenantId: String): TenantSubscription =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/administration/tenants/$tenantId/subscription",
                TenantSubscription.serializer(),
            ),
        )

    /** The caller's personal subscription: the probe names the tenant, and a
     * missing personal tenant is reported as a 403 status. */
    suspend fun personalSubscription(): TenantSubscription {
        // This makes two requests in sequence. The tenant id is not kept, so every call probes
        // access first.
        val access = access()
        // A null personal tenant becomes UnexpectedStatus(403) before any subscription request is
        // made. Callers handle it like a forbidden reply.
        val tenantId = access.personalTenantId ?: throw ApiError.UnexpectedStatus(FORBIDDEN)
        return subscription(tenantId)
    }

    /**
     * Keeps the status code used for the missing-tenant case.
     */
    private companion object {
        const val FORBIDDEN = 403
    }
}
