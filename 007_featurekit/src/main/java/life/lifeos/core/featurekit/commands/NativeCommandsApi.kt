/*
 * Wraps the room command endpoints of the API client: reading a room's context, looking up an
 * earlier command by its client request id, and posting a new command. Each call suspends until
 * the client returns the decoded body.
 */
package life.lifeos.core.featurekit.commands

import kotlinx.serialization.builtins.nullable

import life.lifeos.core.contracts.contractJson
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

class NativeCommandsApi(private val client: ApiClient) {
    suspend fun context(roomId: String): NativeChatContext =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/rooms/$roomId/context",
                NativeChatContext.serializer(),
                query = emptyList(),
            ),
        )

    /**
     * Sends a GET to the same path that run posts to, filtered by clientRequestId. The nullable
     * serializer lets a null body come back as null.
     */
    suspend fun receipt(roomId: String, key: String): NativeChatCommandReceipt? =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/rooms/$roomId/commands",
                NativeChatCommandReceipt.serializer().nullable,
                query = listOf(URLQueryItem("clientRequestId", key)),
            ),
        )

    /**
     * The command is encoded with contractJson into UTF-8 bytes and sent as a JSON body. The reply
     * is decoded as a non-null receipt.
     */
    suspend fun run(roomId: String, command: CreateNativeChatCommand): NativeChatCommandReceipt =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/rooms/$roomId/commands",
                NativeChatCommandReceipt.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(CreateNativeChatCommand.serializer(), command).encodeToByteArray(),
                ),
            ),
        )
}
