/*
 * Adds archive and deletion requests to MessengerApi: each builds an Endpoint with method, path,
 * decoder and an optional query or body, then sends it through the api's client. Of the requests
 * built here, only the archived-room listing passes its decoded reply through withoutRetiredSaved
 * before returning it.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.DeleteOwnedGroup
import life.lifeos.core.contracts.DeleteRoomMessages
import life.lifeos.core.contracts.GroupDeletionReceipt
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomMessagesDeleted
import life.lifeos.core.contracts.RoomUnhidden
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * Archive-lifecycle transport helpers.
 *
 * [archivedRooms] uses `GET /rooms?archived=true[&before=]`.
 */
suspend fun MessengerApi.archivedRooms(before: String? = null): RoomList =
    client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/rooms",
            decoder = RoomList.serializer(),
            query = listOfNotNull(
                URLQueryItem("archived", "true"),
                before?.let { URLQueryItem("before", it) },
            ),
        ),
    ).withoutRetiredSaved()

/**
 * Sends an empty JSON object as the body rather than no body, and puts roomId into the path
 * exactly as given.
 */
suspend fun MessengerApi.unhideRoom(roomId: String): RoomUnhidden =
    client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/rooms/$roomId/unhide",
            decoder = RoomUnhidden.serializer(),
            body = RequestBody.EmptyObject,
        ),
    )

/**
 * Encodes input with the shared contractJson settings into UTF-8 bytes, and decodes the reply as
 * RoomMessagesDeleted.
 */
suspend fun MessengerApi.deleteMessages(roomId: String, input: DeleteRoomMessages): RoomMessagesDeleted =
    client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/rooms/$roomId/messages/delete",
            decoder = RoomMessagesDeleted.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(DeleteRoomMessages.serializer(), input).encodeToByteArray()),
        ),
    )

/**
 * A quick chat is deleted through deleteOwnedGroup, with the same arguments and the same receipt
 * type.
 */
suspend fun MessengerApi.deleteQuickChat(roomId: String, input: DeleteOwnedGroup): GroupDeletionReceipt =
    deleteOwnedGroup(roomId, input)
