/*
 * Sends presence heartbeats and audience queries through the shared ApiClient. Each call encodes a
 * contract object with contractJson into a JSON byte body. The heartbeat returns nothing, while
 * the query decodes the reply as a PresenceSnapshot.
 */
package life.lifeos.core.realtime

import life.lifeos.core.contracts.PresenceBeat
import life.lifeos.core.contracts.PresenceQuery
import life.lifeos.core.contracts.PresenceSnapshot
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/**
 * The presence REST surface: heartbeat PUT and audience query POST, both
 * sent through [ApiClient] with JSON contract payloads.
 */
class PresenceApi(private val client: ApiClient) {
    /** PUT /presence/devices/{deviceId} */
    suspend fun beat(deviceId: String, visible: Boolean) {
        // The body carries only the visibility flag, and the device is named solely by the path
        // segment.
        val endpoint = Endpoint(
            method = HTTPMethod.Put,
            path = "/presence/devices/$deviceId",
            decoder = NoContent.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(PresenceBeat.serializer(), PresenceBeat(visible))
                    .encodeToByteArray(),
            ),
        )
        // Any result of sendRaw is discarded, so beat returns Unit.
        client.sendRaw(endpoint)
    }

    /** POST /presence/query */
    suspend fun query(ids: List<String>): PresenceSnapshot =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/presence/query",
                decoder = PresenceSnapshot.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(PresenceQuery.serializer(), PresenceQuery(ids)).encodeToByteArray(),
                ),
            ),
        )

    /**
     * query does not check this limit itself, so a list longer than 200 ids is sent unchanged.
     */
    companion object {
        /** 200-id caller budget per query. */
        const val queryLimit = 200
    }
}
