/*
 * Wraps the messenger's message-level HTTP routes as suspend extension functions on MessengerApi.
 * Each function builds one Endpoint (method, path, decoder and, for writes, a body) and hands it
 * to client.send, which returns the reply decoded with that serializer. The functions share no
 * state beyond the api's client, so they need no call order. Request bodies are either
 * RequestBody.EmptyObject or a contract type encoded with contractJson and turned into UTF-8
 * bytes.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.HiddenMessage
import life.lifeos.core.contracts.MessageContext
import life.lifeos.core.contracts.MessageMarkerRequest
import life.lifeos.core.contracts.MessageMarkersWithReplyCount
import life.lifeos.core.contracts.MessageReaders
import life.lifeos.core.contracts.RoomPins
import life.lifeos.core.contracts.UgcAgentReportRequest
import life.lifeos.core.contracts.UgcReportRequest
import life.lifeos.core.contracts.UgcReportResponse
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * Reads the room's pins with an empty query list; pin and unpin below decode their replies as the
 * same RoomPins type.
 */
suspend fun MessengerApi.pins(roomId: String): RoomPins {
    return client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/rooms/$roomId/pins",
            decoder = RoomPins.serializer(),
            query = emptyList(),
        )
    )
}

/**
 * PUT sends an explicit empty object rather than no body, and the reply is decoded as RoomPins
 * rather than as the single message.
 */
suspend fun MessengerApi.pin(roomId: String, messageId: String): RoomPins {
    return client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/rooms/$roomId/pins/$messageId",
            decoder = RoomPins.serializer(),
            body = RequestBody.EmptyObject,
        )
    )
}

/**
 * Uses the same path as pin but with DELETE and no body at all.
 */
suspend fun MessengerApi.unpin(roomId: String, messageId: String): RoomPins {
    return client.send(
        Endpoint(
            method = HTTPMethod.Delete,
            path = "/rooms/$roomId/pins/$messageId",
            decoder = RoomPins.serializer(),
        )
    )
}

/**
 * Both ids are placed into the path as they are, with no encoding here, so they must already be
 * path-safe.
 */
suspend fun MessengerApi.readers(roomId: String, messageId: String): MessageReaders {
    return client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/rooms/$roomId/messages/$messageId/readers",
            decoder = MessageReaders.serializer(),
            query = emptyList(),
        )
    )
}

/**
 * Uses POST because the ids travel in a JSON body as MessageMarkerRequest rather than in the
 * query; an empty list is sent unchanged, with no check here.
 */
suspend fun MessengerApi.markers(
    roomId: String,
    messageIds: List<String>,
): MessageMarkersWithReplyCount {
    return client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/rooms/$roomId/message-markers",
            decoder = MessageMarkersWithReplyCount.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    MessageMarkerRequest.serializer(),
                    MessageMarkerRequest(messageIds = messageIds),
                ).encodeToByteArray()
            ),
        )
    )
}

/**
 * Unlike the other message routes, this path is keyed by the message id alone, without a room.
 */
suspend fun MessengerApi.hide(messageId: String): HiddenMessage {
    return client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/messages/$messageId/hide",
            decoder = HiddenMessage.serializer(),
            body = RequestBody.EmptyObject,
        )
    )
}

/**
 * Same path shape as readers, ending in context instead.
 */
suspend fun MessengerApi.context(roomId: String, messageId: String): MessageContext {
    return client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/rooms/$roomId/messages/$messageId/context",
            decoder = MessageContext.serializer(),
            query = emptyList(),
        )
    )
}

/**
 * Posts to the same path and decodes the same response type as reportAgent; the two differ only in
 * the request type and its serializer.
 */
suspend fun MessengerApi.report(request: UgcReportRequest): UgcReportResponse {
    return client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/ugc/reports",
            decoder = UgcReportResponse.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(UgcReportRequest.serializer(), request).encodeToByteArray()
            ),
        )
    )
}

/**
 * Same route and response as report, but the body is encoded from UgcAgentReportRequest.
 */
suspend fun MessengerApi.reportAgent(request: UgcAgentReportRequest): UgcReportResponse {
    return client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/ugc/reports",
            decoder = UgcReportResponse.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(UgcAgentReportRequest.serializer(), request).encodeToByteArray()
            ),
        )
    )
}
