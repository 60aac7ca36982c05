/*
 * Sends a UiLiveRequest to the live UI route of either a message or an artifact in a room, and
 * returns the reply decoded as UiLiveResult.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.UiLiveRequest
import life.lifeos.core.contracts.UiLiveResult
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

const val UI_LIVE_RATE_LIMITED = "ui_live_rate_limited"

suspend fun MessengerApi.uiLive(
    roomId: String,
    owner: UiLiveOwner,
    request: UiLiveRequest,
    language: String,
): UiLiveResult {
    // The owner decides the path segment, e.g. a Message with id "m1" in room "r1" gives
    // /rooms/r1/messages/m1/ui/live.
    val path = when (owner) {
        is UiLiveOwner.Message -> "/rooms/$roomId/messages/${owner.id}/ui/live"
        is UiLiveOwner.Artifact -> "/rooms/$roomId/artifacts/${owner.id}/ui/live"
    }
    // copy sets headers to a map holding only Accept-Language, replacing whatever headers the
    // Endpoint had before.
    return client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = path,
            decoder = UiLiveResult.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(UiLiveRequest.serializer(), request).encodeToByteArray()
            ),
        ).copy(headers = mapOf("Accept-Language" to language))
    )
}
