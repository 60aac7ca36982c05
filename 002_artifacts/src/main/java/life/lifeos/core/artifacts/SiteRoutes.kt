package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishSite
import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.RoomSites
import life.lifeos.core.contracts.SitePublication
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/** Resource facade for `/rooms/{id}/site-publications` and `/rooms/{id}/sites/{siteId}`. */
class SiteRoutes(private val client: ApiClient) {

    /** Lists a Room's published sites, optionally before a given cursor. */
    suspend fun sites(roomId: String, before: String?): RoomSites =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/rooms/$roomId/site-publications",
                decoder = RoomSites.serializer(),
                query = listOfNotNull(before?.let { URLQueryItem("before", it) }),
            ),
        )

    /** Publishes an HTML set as a Site. */
    suspend fun publish(roomId: String, input: PublishSite): SitePublication =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/rooms/$roomId/site-publications",
                decoder = SitePublication.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(PublishSite.serializer(), input).encodeToByteArray()),
            ),
        )

    /** Reads a publication by its `request_id`. */
    suspend fun receipt(roomId: String, requestId: String): SitePublication =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/rooms/$roomId/site-publications/$requestId",
                decoder = SitePublication.serializer(),
                query = emptyList(),
            ),
        )

    /** Withdraws a Site; the server answers with the Site. */
    suspend fun withdraw(roomId: String, siteId: String): PublishedSite =
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "/rooms/$roomId/sites/$siteId",
                decoder = PublishedSite.serializer(),
            ),
        )
}
