/*
 * Wraps three calls under one room's path, all sent through the ApiClient. A GET reads the room's
 * context, a GET looks up a command receipt by client request id, and a POST runs a command and
 * returns its receipt. The roomId is put into each path exactly as given.
 */
package life.lifeos.feature.conversation.model

import kotlinx.serialization.builtins.nullable
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.URLQueryItem

/**
 * The native-command API under /rooms/{roomId}: context, receipt lookup, and the
 * command POST.
 */
class CommandApi(
    private val client: ApiClient,
) {
    suspend fun context(roomId: String): NativeChatContext =
        client.send(Endpoint(HTTPMethod.Get, "/rooms/$roomId/context", NativeChatContext.serializer()))

    /**
     * The nullable serializer lets a JSON null body decode to a null receipt.
     */
    suspend fun receipt(
        roomId: String,
        clientRequestId: String,
    ): NativeChatCommandReceipt? =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/rooms/$roomId/commands",
                NativeChatCommandReceipt.serializer().nullable,
                listOf(URLQueryItem("clientRequestId", clientRequestId)),
            ),
        )

    /**
     * This uses the same path as receipt, but sends a POST that carries the command as its body.
     */
    suspend fun run(roomId: String, command: CreateNativeChatCommand): NativeChatCommandReceipt =
        client.send(
            Endpoint.post<NativeChatCommandReceipt, CreateNativeChatCommand>(
                "/rooms/$roomId/commands",
                command,
            ),
        )
}
