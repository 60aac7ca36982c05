/*
 * Sends agent-related HTTP calls through the shared ApiClient. Each method builds an Endpoint from
 * an HTTP method, a path, an optional query or body, and a response serializer. It then suspends
 * on client.send, which returns the decoded result. The calls hold no state of their own and can
 * be made in any order.
 */
package life.lifeos.feature.roomlist.api

import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.contracts.GroupAgentCapability
import life.lifeos.core.contracts.RoomAgentResponse
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * Agent and group-agent calls.
 */
class AgentsApi(private val client: ApiClient) {
    /**
     * A GET with an empty query list, decoded with the GroupAgentCapability serializer.
     */
    suspend fun capability(): GroupAgentCapability =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/group-agents/capability",
                query = emptyList(),
                decoder = GroupAgentCapability.serializer(),
            ),
        )

    /**
     * listOfNotNull drops the item when cursor is null, so the request then carries no query;
     * otherwise exactly one cursor item is sent.
     */
    suspend fun agents(cursor: String?): AgentList =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/agents",
                query =
                    listOfNotNull(cursor?.let { URLQueryItem("cursor", it) }),
                decoder = AgentList.serializer(),
            ),
        )

    /**
     * Uses the same path as agents() but with POST; the input is encoded with contractJson and
     * sent as UTF-8 bytes in a JSON body.
     */
    suspend fun create(input: CreateAgentInput): AgentResponse =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/agents",
                body = RequestBody.Json(contractJson.encodeToString(CreateAgentInput.serializer(), input).encodeToByteArray()),
                decoder = AgentResponse.serializer(),
            ),
        )

    /** Binds the main agent to the given room with an empty JSON object body. */
    suspend fun attachMainAgent(roomId: String): RoomAgentResponse =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "/rooms/$roomId/main-agent",
                body = RequestBody.EmptyObject,
                decoder = RoomAgentResponse.serializer(),
            ),
        )
}
