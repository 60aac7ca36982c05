package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.CancellationException
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * Restarts the agent through the room's conversation-clear command — fresh
 * context. The action is available only when the native catalog explicitly
 * discloses `conversation.clear`. Availability comes from the `/context` read,
 * the command goes through the `/commands` write.
 */
class AgentRestart(
    private val client: ApiClient,
    private val roomId: String,
) {
    suspend fun run(clientRequestId: String): RestartOutcome {
        return try {
            val context = client.send(
                Endpoint(HTTPMethod.Get, "/rooms/$roomId/context", NativeChatContext.serializer(), emptyList()),
            )
            // A catalog not in the ready state hides the action, like one lacking the command.
            val catalog = context.commands as? NativeChatCommandCatalogStateReady
                ?: return RestartOutcome.Unavailable
            if (catalog.commands.none { it.id == COMMAND }) return RestartOutcome.Unavailable

            // catalogRevision is the catalog revision just read, tying the command to the catalog
            // that disclosed it.
            val command = CreateNativeChatCommand(
                catalogRevision = catalog.revision,
                clientRequestId = clientRequestId,
                arguments = emptyMap(),
                commandId = COMMAND,
            )
            val receipt = client.send(
                Endpoint(
                    HTTPMethod.Post,
                    "/rooms/$roomId/commands",
                    NativeChatCommandReceipt.serializer(),
                    body = RequestBody.Json(
                        contractJson.encodeToString(CreateNativeChatCommand.serializer(), command).encodeToByteArray(),
                    ),
                ),
            )
            // A receipt carrying any code maps to Unavailable, not Refused; only a null code
            // counts as done.
            if (receipt.code == null) RestartOutcome.Done else RestartOutcome.Unavailable
        } catch (cancelled: CancellationException) {
            // CancellationException is an Exception, so without this rethrow the catch below would
            // report a cancelled call as Refused instead of propagating cancellation.
            throw cancelled
        } catch (error: Exception) {
            RestartOutcome.Refused(ApiError.wrap(error))
        }
    }

    companion object {
        const val COMMAND = "conversation.clear"
    }
}
