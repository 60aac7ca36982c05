package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.TenantBilling
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod

/** Billing balance route. */
class BillingApi(private val client: ApiClient) {
    /** The tenant billing balance. */
    suspend fun balance(): TenantBilling =
        client.send(
            Endpoint(HTTPMethod.Get, "/billing", TenantBilling.serializer()),
        )
}
