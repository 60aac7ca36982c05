/*
 * Wraps the agent endpoints as suspend functions that each build one Endpoint and pass it to the
 * shared ApiClient, which sends the request and decodes the reply with the given serializer. Reads
 * use GET with no body. Updates use PUT with the input encoded as JSON bytes through contractJson,
 * and return the object decoded from the reply. No state is held beyond the client, so calls need
 * no order.
 */
package life.lifeos.feature.roomdetails.api

import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.GroupAgentCapability
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationList
import life.lifeos.core.contracts.NativeAgentPrompt
import life.lifeos.core.contracts.RenameAgentInput
import life.lifeos.core.contracts.UpdateAgentDocumentsInput
import life.lifeos.core.contracts.UpdateNativeAgentPrompt
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

class AgentsApi(private val client: ApiClient) {

    /**
     * A null cursor is dropped by listOfNotNull, so no query item is sent; a non-null cursor is
     * sent as the "cursor" query parameter.
     */
    suspend fun ownAgents(cursor: String?): AgentList = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/agents",
            query = listOfNotNull(cursor?.let { URLQueryItem("cursor", it) }),
            decoder = AgentList.serializer(),
        ),
    )

    /**
     * Decodes the HermesIntegrationList envelope, then returns only its integrations list to the
     * caller.
     */
    suspend fun integrations(): List<HermesIntegration> = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/hermes-integrations",
            decoder = HermesIntegrationList.serializer(),
        ),
    ).integrations

    suspend fun capability(): GroupAgentCapability = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/group-agents/capability",
            decoder = GroupAgentCapability.serializer(),
        ),
    )

    /**
     * The agentId is placed into the path exactly as given.
     */
    suspend fun agent(agentId: String): AgentResponse = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/agents/$agentId",
            decoder = AgentResponse.serializer(),
        ),
    )

    /**
     * The rename input is serialized to a JSON string and then to bytes for the body; the reply is
     * decoded as the agent after the change.
     */
    suspend fun rename(agentId: String, input: RenameAgentInput): AgentResponse = client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/agents/$agentId/name",
            body = RequestBody.Json(contractJson.encodeToString(RenameAgentInput.serializer(), input).encodeToByteArray()),
            decoder = AgentResponse.serializer(),
        ),
    )

    /**
     * Uses the same encode-and-PUT pattern as rename, but targets the documents sub-path of the
     * agent.
     */
    suspend fun updateDocuments(agentId: String, input: UpdateAgentDocumentsInput): AgentResponse = client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/agents/$agentId/documents",
            body = RequestBody.Json(contractJson.encodeToString(UpdateAgentDocumentsInput.serializer(), input).encodeToByteArray()),
            decoder = AgentResponse.serializer(),
        ),
    )

    suspend fun nativePrompt(): NativeAgentPrompt = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/agents/native/prompt",
            decoder = NativeAgentPrompt.serializer(),
        ),
    )

    /**
     * Uses the same path as nativePrompt with PUT instead of GET, and decodes the reply into the
     * same NativeAgentPrompt type.
     */
    suspend fun updateNativePrompt(input: UpdateNativeAgentPrompt): NativeAgentPrompt = client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/agents/native/prompt",
            body = RequestBody.Json(contractJson.encodeToString(UpdateNativeAgentPrompt.serializer(), input).encodeToByteArray()),
            decoder = NativeAgentPrompt.serializer(),
        ),
    )
}
