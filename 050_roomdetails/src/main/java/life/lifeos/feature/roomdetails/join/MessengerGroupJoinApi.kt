/*
 * Implements GroupJoinApi over a single ApiClient, with all three calls under one base path.
 * Preview is a GET carrying the token as a query item, while resolve and accept are POSTs whose
 * JSON bodies are encoded with contractJson. Each response is decoded with the serializer of its
 * contract type. The class holds no state beyond the client, and call order is left to the caller.
 */
package life.lifeos.feature.roomdetails.join

import life.lifeos.core.contracts.AcceptGroupInviteLink
import life.lifeos.core.contracts.AcceptedGroupInviteLink
import life.lifeos.core.contracts.GroupInviteLinkPreview
import life.lifeos.core.contracts.ResolvedGroupInviteLink
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

class MessengerGroupJoinApi(
    private val client: ApiClient,
) : GroupJoinApi {
    /**
     * GET sends no body, so the token travels as the query item "token" of
     * "/group-invite-links/preview".
     */
    override suspend fun preview(token: String): GroupInviteLinkPreview =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "$BASE/preview",
                decoder = GroupInviteLinkPreview.serializer(),
                query = listOf(URLQueryItem("token", token)),
            ),
        )

    /**
     * The request object is serialized to a JSON string and then to UTF-8 bytes for the raw JSON
     * body.
     */
    override suspend fun resolve(token: String): ResolvedGroupInviteLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "$BASE/resolve",
                decoder = ResolvedGroupInviteLink.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        ResolveGroupInviteLink.serializer(),
                        ResolveGroupInviteLink(token),
                    ).encodeToByteArray(),
                ),
            ),
        )

    /**
     * AcceptGroupInviteLink receives clientRequestId before token by position, so this order must
     * match its constructor.
     */
    override suspend fun accept(token: String, clientRequestId: String): AcceptedGroupInviteLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "$BASE/accept",
                decoder = AcceptedGroupInviteLink.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        AcceptGroupInviteLink.serializer(),
                        AcceptGroupInviteLink(clientRequestId, token),
                    ).encodeToByteArray(),
                ),
            ),
        )

    private companion object {
        // Paths are built by appending a segment, for example "/group-invite-links/accept".
        const val BASE = "/group-invite-links"
    }
}
