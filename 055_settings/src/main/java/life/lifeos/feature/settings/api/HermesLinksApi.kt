/*
 * Wraps the Hermes link endpoints under one root path and sends each call through the shared
 * ApiClient. Every method builds an Endpoint with an HTTP method, a path, a response decoder and,
 * for writes, a JSON body encoded with contractJson. Most responses come back in an envelope, and
 * the method returns only the link or list inside it. Each method that takes an id first builds
 * its path with path(id), so an invalid id fails before any request is sent. The class holds no
 * state besides the client.
 */
package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.CreateHermesLink
import life.lifeos.core.contracts.CreatedHermesLink
import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkAvailability
import life.lifeos.core.contracts.HermesLinkCeilingChange
import life.lifeos.core.contracts.HermesLinkChange
import life.lifeos.core.contracts.HermesLinkList
import life.lifeos.core.contracts.HermesLinkPauseChange
import life.lifeos.core.contracts.HermesLinkToken
import life.lifeos.core.contracts.PutHermesLinkCeiling
import life.lifeos.core.contracts.PutHermesLinkPause
import life.lifeos.core.contracts.PutHermesLinkPeer
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

class HermesLinksApi(
    private val client: ApiClient,
) : HermesLinksPort {
    /**
     * Sends a GET to the root path with no query parameters and returns only the links list from
     * the decoded HermesLinkList envelope.
     */
    override suspend fun list(): List<HermesLink> =
        client
            .send(
                Endpoint(
                    method = HTTPMethod.Get,
                    path = ROOT,
                    decoder = HermesLinkList.serializer(),
                    query = emptyList(),
                ),
            ).links

    /**
     * Unlike the other writes, returns the decoded CreatedHermesLink whole rather than unwrapping
     * a field. The input is serialized to a JSON string, then encoded to UTF-8 bytes for the body.
     */
    override suspend fun create(input: CreateHermesLink): CreatedHermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = ROOT,
                decoder = CreatedHermesLink.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(CreateHermesLink.serializer(), input).encodeToByteArray(),
                ),
            ),
        )

    /**
     * Takes no input but still posts an empty JSON object body. token below follows the same shape
     * under the /token subpath.
     */
    override suspend fun code(id: String): HermesConnectCode =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${path(id)}/code",
                decoder = HermesConnectCode.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    override suspend fun token(id: String): HermesLinkToken =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${path(id)}/token",
                decoder = HermesLinkToken.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    /**
     * Sets the peer with a PUT on the /peer subpath. removePeer sends a DELETE to the same subpath
     * with no body.
     */
    override suspend fun peer(
        id: String,
        input: PutHermesLinkPeer,
    ): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${path(id)}/peer",
                decoder = HermesLinkChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(PutHermesLinkPeer.serializer(), input).encodeToByteArray(),
                ),
            ),
        ).link

    override suspend fun removePeer(id: String): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "${path(id)}/peer",
                decoder = HermesLinkChange.serializer(),
            ),
        ).link

    /**
     * The bare Boolean is wrapped in HermesLinkAvailability so that the body is a JSON object
     * rather than a plain value.
     */
    override suspend fun availability(id: String, enabled: Boolean): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${path(id)}/availability",
                decoder = HermesLinkChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        HermesLinkAvailability.serializer(),
                        HermesLinkAvailability(enabled),
                    ).encodeToByteArray(),
                ),
            ),
        ).link

    /**
     * Sends a DELETE to the link's own path, not a subpath, and returns the link decoded from the
     * response.
     */
    override suspend fun revoke(id: String): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = path(id),
                decoder = HermesLinkChange.serializer(),
            ),
        ).link

    /**
     * Decodes the response as HermesLinkCeilingChange rather than HermesLinkChange, but callers
     * still get just its link. pause below does the same with HermesLinkPauseChange.
     */
    override suspend fun ceiling(
        id: String,
        input: PutHermesLinkCeiling,
    ): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${path(id)}/ceiling",
                decoder = HermesLinkCeilingChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(PutHermesLinkCeiling.serializer(), input).encodeToByteArray(),
                ),
            ),
        ).link

    override suspend fun pause(
        id: String,
        input: PutHermesLinkPause,
    ): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${path(id)}/pause",
                decoder = HermesLinkPauseChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(PutHermesLinkPause.serializer(), input).encodeToByteArray(),
                ),
            ),
        ).link

    // Blank ids or ids containing '/' would address a different resource.
    private fun path(id: String): String {
        // A whitespace-only id such as " " counts as blank. A failed check throws
        // IllegalArgumentException with this message before any Endpoint is built.
        require(id.isNotBlank() && !id.contains('/')) { "hermes_link_id_invalid" }
        // For example, id "abc" gives "/hermes-links/abc", and code("abc") then appends "/code" to
        // make "/hermes-links/abc/code".
        return "$ROOT/$id"
    }

    private companion object { const val ROOT: String = "/hermes-links" }
}
