/*
 * Exposes the messenger API's room and group calls as suspend extension functions on MessengerApi.
 * Each function builds one Endpoint and hands it to client.send, which decodes the reply with the
 * given serializer. Request bodies are JSON, encoded with contractJson into bytes; the avatar
 * upload is the one exception and sends a multipart form. Room search and the single-room lookup
 * pass their page through withoutRetiredSaved before returning, and the functions share no state
 * beyond the receiver.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.AddRoomExternalAgent
import life.lifeos.core.contracts.AddRoomMember
import life.lifeos.core.contracts.AttachRoomAgent
import life.lifeos.core.contracts.AvatarRevisionReceipt
import life.lifeos.core.contracts.ClearRoomHistory
import life.lifeos.core.contracts.CreateGroupInvitation
import life.lifeos.core.contracts.DeleteOwnedGroup
import life.lifeos.core.contracts.GroupDeletionReceipt
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.contracts.HideRoom
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.MessageSearchPage
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomExternalAgentList
import life.lifeos.core.contracts.RoomExternalAgentResponse
import life.lifeos.core.contracts.RoomHidden
import life.lifeos.core.contracts.RoomHistoryCleared
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomSearchPage
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/** Room and group operations of the messenger API. */
suspend fun MessengerApi.searchRooms(query: String, before: String?): RoomSearchPage = client.send(Endpoint(HTTPMethod.Get, "/search/rooms", RoomSearchPage.serializer(), searchQuery(query, before))).withoutRetiredSaved()

/**
 * Unlike searchRooms, this returns the decoded page without any withoutRetiredSaved pass, and it
 * builds its paging query the same way through searchQuery.
 */
suspend fun MessengerApi.searchMessages(query: String, before: String?): MessageSearchPage = client.send(Endpoint(HTTPMethod.Get, "/search/messages", MessageSearchPage.serializer(), searchQuery(query, before)))

/**
 * This DELETE request still carries a body, the input encoded as JSON.
 */
suspend fun MessengerApi.deleteOwnedGroup(roomId: String, input: DeleteOwnedGroup): GroupDeletionReceipt = client.send(Endpoint(HTTPMethod.Delete, "/rooms/$roomId", GroupDeletionReceipt.serializer(), body = RequestBody.Json(contractJson.encodeToString(DeleteOwnedGroup.serializer(), input).encodeToByteArray())))

suspend fun MessengerApi.clearHistory(roomId: String, input: ClearRoomHistory): RoomHistoryCleared = client.send(Endpoint(HTTPMethod.Delete, "/rooms/$roomId/history", RoomHistoryCleared.serializer(), body = RequestBody.Json(contractJson.encodeToString(ClearRoomHistory.serializer(), input).encodeToByteArray())))

suspend fun MessengerApi.hideRoom(roomId: String, input: HideRoom): RoomHidden = client.send(Endpoint(HTTPMethod.Post, "/rooms/$roomId/hide", RoomHidden.serializer(), body = RequestBody.Json(contractJson.encodeToString(HideRoom.serializer(), input).encodeToByteArray())))

/**
 * Only the single personId is sent, wrapped in AddRoomMember, and the reply is decoded as the
 * room's snapshot.
 */
suspend fun MessengerApi.addMember(roomId: String, personId: String): MainRoomSnapshot = client.send(Endpoint(HTTPMethod.Post, "/rooms/$roomId/members", MainRoomSnapshot.serializer(), body = RequestBody.Json(contractJson.encodeToString(AddRoomMember.serializer(), AddRoomMember(personId)).encodeToByteArray())))

suspend fun MessengerApi.invite(roomId: String, input: CreateGroupInvitation): GroupInvitation = client.send(Endpoint(HTTPMethod.Post, "/rooms/$roomId/invitations", GroupInvitation.serializer(), body = RequestBody.Json(contractJson.encodeToString(CreateGroupInvitation.serializer(), input).encodeToByteArray())))

/**
 * Asks the room list for one room through the "room" query item, drops retired saved entries, then
 * picks the entry whose id matches exactly. It returns null when nothing matches, for example if
 * the reply holds only a different room r2 for roomId r1, or if the match was removed by
 * withoutRetiredSaved.
 */
suspend fun MessengerApi.roomRow(roomId: String): RoomEntry? {
    val page: RoomList = client.send(Endpoint(HTTPMethod.Get, "/rooms", RoomList.serializer(), listOf(URLQueryItem("room", roomId)))).withoutRetiredSaved()
    return page.rooms.firstOrNull { it.id == roomId }
}

suspend fun MessengerApi.roomAgents(roomId: String): RoomAgentList = client.send(Endpoint(HTTPMethod.Get, "/rooms/$roomId/agents", RoomAgentList.serializer(), emptyList()))

/**
 * Decoding with NoContent means no reply data reaches the caller, so this returns Unit. Failures
 * raised by client.send pass straight through.
 */
suspend fun MessengerApi.attachAgent(roomId: String, input: AttachRoomAgent) {
    client.send(Endpoint(HTTPMethod.Post, "/rooms/$roomId/agents", NoContent.serializer(), body = RequestBody.Json(contractJson.encodeToString(AttachRoomAgent.serializer(), input).encodeToByteArray())))
}

suspend fun MessengerApi.roomExternalAgents(roomId: String): RoomExternalAgentList = client.send(Endpoint(HTTPMethod.Get, "/rooms/$roomId/external-agents", RoomExternalAgentList.serializer(), emptyList()))

/**
 * The linkId goes in a JSON body here, while removal puts it in the path instead.
 */
suspend fun MessengerApi.addRoomExternalAgent(roomId: String, linkId: String): RoomExternalAgentResponse = client.send(Endpoint(HTTPMethod.Post, "/rooms/$roomId/external-agents", RoomExternalAgentResponse.serializer(), body = RequestBody.Json(contractJson.encodeToString(AddRoomExternalAgent.serializer(), AddRoomExternalAgent(linkId)).encodeToByteArray())))

/**
 * Sends no body, because the room and the link are both named in the path.
 */
suspend fun MessengerApi.removeRoomExternalAgent(roomId: String, linkId: String) {
    client.send(Endpoint(HTTPMethod.Delete, "/rooms/$roomId/external-agents/$linkId", NoContent.serializer()))
}

/**
 * The form holds the clientRequestId field and then the file part. If-Match is set to the literal
 * text "null", and the timeout is OkHttpTransport.uploadDeadline rather than the endpoint default.
 */
suspend fun MessengerApi.uploadRoomAvatar(roomId: String, clientRequestId: String, file: MultipartForm.FilePart): AvatarRevisionReceipt = client.send(Endpoint(HTTPMethod.Post, "/rooms/$roomId/avatar", AvatarRevisionReceipt.serializer(), body = RequestBody.Multipart(MultipartForm().apply {
    addField("clientRequestId", clientRequestId); addFile(file)
}), headers = mapOf("If-Match" to "null"), timeout = OkHttpTransport.uploadDeadline))

/**
 * listOfNotNull drops the before item when it is null. For example, ("cat", null) gives only
 * q=cat, while ("cat", "m9") gives q=cat and before=m9.
 */
private fun searchQuery(query: String, before: String?): List<URLQueryItem> = listOfNotNull(URLQueryItem("q", query), before?.let { URLQueryItem("before", it) })
