/*
 * Wraps one room's settings endpoints: group details, the avatar and attached agents. Every method
 * builds one Endpoint whose path starts with the fixed roomId and sends it through
 * messenger.client, or passes the call to a MessengerApi helper, so calls share no state and need
 * no set order. JSON bodies are encoded with contractJson to bytes. Avatar writes carry a client
 * request id and an If-Match revision, which lets the server tie a change to a known avatar
 * revision.
 */
package life.lifeos.feature.roomdetails.api

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.AttachRoomAgent
import life.lifeos.core.contracts.AvatarRevisionReceipt
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.contracts.RoomAgentResponse
import life.lifeos.core.contracts.UpdateGroupInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.network.RequestBody
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.attachAgent
import life.lifeos.core.sync.roomAgents

/**
 * Group settings, avatar and agent endpoints for a single room.
 */
class RoomSettingsApi(private val messenger: MessengerApi, private val roomId: String) {
    /**
     * JSON body for avatar removal, because a DELETE here carries only the request id and no file.
     */
    @Serializable private class AvatarRemoval(val clientRequestId: String)

    /**
     * Sends the input as a JSON PATCH and decodes the room snapshot the server returns.
     */
    suspend fun updateGroup(input: UpdateGroupInput): MainRoomSnapshot =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Patch,
                "/rooms/$roomId",
                MainRoomSnapshot.serializer(),
                body = RequestBody.Json(
                    contractJson
                        .encodeToString(UpdateGroupInput.serializer(), input)
                        .encodeToByteArray(),
                ),
            ),
        )

    suspend fun uploadAvatar(
        image: PreparedImage,
        expectedRevision: String?,
        clientRequestId: String,
    ): AvatarRevisionReceipt {
        /**
         * The multipart form holds the clientRequestId field and one file part named "file", whose
         * name comes from image.fileName("avatar") and whose type and bytes come from the prepared
         * image.
         */
        val form = MultipartForm().apply {
            addField("clientRequestId", clientRequestId)
            addFile(
                MultipartForm.FilePart(
                    "file",
                    image.fileName("avatar"),
                    image.mime,
                    image.bytes,
                ),
            )
        }
        // If-Match is always sent; a missing revision is encoded as the literal "null".
        val revisionHeader = expectedRevision ?: "null"
        /**
         * Uses OkHttpTransport.uploadDeadline as the timeout, since the avatar bytes travel in
         * this request.
         */
        return messenger.client.send(
            Endpoint(
                HTTPMethod.Post,
                "/rooms/$roomId/avatar",
                AvatarRevisionReceipt.serializer(),
                body = RequestBody.Multipart(form),
                headers = mapOf("If-Match" to revisionHeader),
                timeout = OkHttpTransport.uploadDeadline,
            ),
        )
    }

    /**
     * Unlike uploadAvatar, this needs a non-null revision, which goes into If-Match unchanged,
     * while the request id goes in the JSON body.
     */
    suspend fun removeAvatar(
        expectedRevision: String,
        clientRequestId: String,
    ): AvatarRevisionReceipt =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Delete,
                "/rooms/$roomId/avatar",
                AvatarRevisionReceipt.serializer(),
                body = RequestBody.Json(
                    contractJson
                        .encodeToString(
                            AvatarRemoval.serializer(),
                            AvatarRemoval(clientRequestId),
                        )
                        .encodeToByteArray(),
                ),
                headers = mapOf("If-Match" to expectedRevision),
            ),
        )

    /**
     * Passes the call to the MessengerApi helper with this room's id.
     */
    suspend fun roomAgents(): RoomAgentList = messenger.roomAgents(roomId)

    /**
     * Decodes with NoContent, so the call returns nothing and only a failed send surfaces, through
     * whatever send throws.
     */
    suspend fun detachAgent(agentId: String) {
        messenger.client.send(
            Endpoint(HTTPMethod.Delete, "/rooms/$roomId/agents/$agentId", NoContent.serializer()),
        )
    }

    /**
     * Passes the call to the MessengerApi helper with this room's id.
     */
    suspend fun attachAgent(input: AttachRoomAgent) {
        messenger.attachAgent(roomId, input)
    }

    /**
     * PUT with an empty JSON object body on the main-agent path, returning the server's
     * RoomAgentResponse.
     */
    suspend fun attachMainAgent(): RoomAgentResponse =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Put,
                "/rooms/$roomId/main-agent",
                RoomAgentResponse.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    /**
     * DELETE on the same main-agent path as attachMainAgent, with no response body decoded.
     */
    suspend fun detachOwnMainAgent() {
        messenger.client.send(
            Endpoint(
                HTTPMethod.Delete,
                "/rooms/$roomId/main-agent",
                NoContent.serializer(),
            ),
        )
    }
}
