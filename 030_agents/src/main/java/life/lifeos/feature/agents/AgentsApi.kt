/*
 * Builds one Endpoint per agent operation and passes it to the shared ApiClient, whose send
 * returns the body decoded with that endpoint's decoder. List decodes straight into AgentList.
 * Read and rename decode into the AgentResponse wrapper and return its agent, while remove drops
 * the result. The client is the only state, so calls need no order.
 */
package life.lifeos.feature.agents

import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.RenameAgentInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/** Agent reads and the two mutations (rename, delete). */
public class AgentsApi(
    private val client: ApiClient,
) {
    /** One page of agents, starting at [cursor] when one is given. */
    public suspend fun list(cursor: String?): AgentList {
        // A null cursor sends no query items, which asks for the first page; a cursor such as
        // "abc" sends cursor=abc to fetch the following page.
        val endpoint = Endpoint(
            method = HTTPMethod.Get,
            path = "/agents",
            decoder = AgentList.serializer(),
            query = cursor?.let { listOf(URLQueryItem("cursor", it)) } ?: emptyList(),
        )
        return client.send(endpoint)
    }

    /** One agent by id. */
    public suspend fun read(agentId: String): AgentDetail {
        val endpoint = Endpoint(
            method = HTTPMethod.Get,
            path = "/agents/$agentId",
            decoder = AgentResponse.serializer(),
            query = emptyList(),
        )
        // The body decodes as AgentResponse, so the detail comes from its agent property.
        return client.send(endpoint).agent
    }

    /**
     * Rename. [name] is sent as given.
     */
    public suspend fun rename(
        agentId: String,
        name: String,
    ): AgentDetail {
        // Sent as a PUT whose JSON body is RenameAgentInput encoded by contractJson and then
        // turned into UTF-8 bytes.
        val endpoint = Endpoint(
            method = HTTPMethod.Put,
            path = "/agents/$agentId/name",
            decoder = AgentResponse.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(RenameAgentInput.serializer(), RenameAgentInput(name)).encodeToByteArray()),
        )
        return client.send(endpoint).agent
    }

    /** Delete the agent; the response is discarded. */
    public suspend fun remove(agentId: String) {
        // The response still decodes as AgentResponse but is ignored, and any exception from send
        // reaches the caller unchanged.
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "/agents/$agentId",
                decoder = AgentResponse.serializer(),
            ),
        )
    }
}
