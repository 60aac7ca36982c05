/*
 * Fetches the runtime allocation status and posts a request to retry allocation, both through the
 * one injected client; the two calls keep no state and need no order.
 */
package life.lifeos.feature.workspacepreparation

import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.NoContent

class PreparationApi(private val client: ApiClient) {

    suspend fun read(): RuntimeAllocationStatus =
        client.send(Endpoint.get<RuntimeAllocationStatus>("/runtime/allocation"))

    /**
     * Returns nothing, so the updated status is seen only through read.
     */
    suspend fun retry() {
        client.sendRaw(
            Endpoint.post<NoContent>(
                path = "/runtime/allocation/retry",
            ),
        )
    }
}
