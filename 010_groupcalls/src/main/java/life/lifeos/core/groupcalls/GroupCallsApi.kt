/*
 * Wraps the group-call HTTP endpoints. Each method builds one Endpoint from an HTTP method, a path
 * and a response serializer, hands it to ApiClient.send and returns the decoded value. read and
 * start are addressed by room id. keepalive, join, leave and end use only the call id. start is
 * the only request with a payload: it encodes GroupCallStart(callId, media) with contractJson into
 * UTF-8 JSON bytes. The other POSTs send an empty JSON object, and read passes an empty list and
 * no body. Nothing here catches errors, so any failure thrown by send reaches the caller.
 */
package life.lifeos.core.groupcalls

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.GroupCallJoin
import life.lifeos.core.contracts.GroupCallKeepalive
import life.lifeos.core.contracts.GroupCallStart
import life.lifeos.core.contracts.RoomGroupCall
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/**
 * The group-call REST client. Every call below goes through [ApiClient] exactly once and
 * surfaces its outcome to its caller.
 */
class GroupCallsApi(private val client: ApiClient) {
    /** GET /rooms/{id}/group-call */
    suspend fun read(roomId: String): RoomGroupCall =
        client.send(
            Endpoint(HTTPMethod.Get, "/rooms/$roomId/group-call", RoomGroupCall.serializer(), emptyList()),
        )

    /** POST /rooms/{id}/group-call. `callId` is client-minted. */
    suspend fun start(
        roomId: String,
        callId: String,
        media: CallMedia,
    ): GroupCallJoin =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/rooms/$roomId/group-call",
                GroupCallJoin.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(GroupCallStart.serializer(), GroupCallStart(callId, media)).encodeToByteArray(),
                ),
            ),
        )

    /** POST /group-calls/{callId}/join */
    suspend fun join(callId: String): GroupCallJoin =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/group-calls/$callId/join",
                GroupCallJoin.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    /** POST /group-calls/{callId}/keepalive */
    suspend fun keepalive(callId: String): GroupCallKeepalive =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/group-calls/$callId/keepalive",
                GroupCallKeepalive.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    /** POST /group-calls/{callId}/leave — call-scoped, no room id. */
    suspend fun leave(callId: String) {
        // The response is decoded with NoContent's serializer and then dropped, so leave returns
        // Unit on success and throws whatever send throws on failure.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/group-calls/$callId/leave",
                NoContent.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
    }

    /** POST /group-calls/{callId}/end */
    suspend fun end(callId: String) {
        // This has the same shape as leave but targets the end path, so the caller gets nothing
        // back except an exception if send fails.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/group-calls/$callId/end",
                NoContent.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
    }
}
