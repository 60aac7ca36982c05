package life.lifeos.core.featurekit.agents

import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.DeleteAgentInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * The single `DELETE /agents/{id}` call. The body carries the choice whether
 * the agent's main chat is deleted too; the response is decoded as an
 * [AgentResponse] and discarded.
 *
 * Errors propagate unchanged to the caller, which keeps the target and the
 * reason.
 */
public class AgentDeletionApi(
    private val client: ApiClient,
) {
    /**
     * Any failure thrown by the encoder or by send reaches the caller unchanged; nothing is caught
     * here.
     */
    public suspend fun delete(agentId: String, deleteMainChat: Boolean) {
        val body = DeleteAgentInput(deleteMainChat = deleteMainChat)
        // The main-chat choice travels in the JSON request body, encoded with the shared contract
        // configuration.
        val encoded = contractJson.encodeToString(DeleteAgentInput.serializer(), body).encodeToByteArray()
        // The decoded AgentResponse is dropped; returning normally means the server accepted the
        // delete.
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "/agents/$agentId",
                decoder = AgentResponse.serializer(),
                body = RequestBody.Json(encoded),
            ),
        )
    }
}
