/*
 * Wraps two agent-draft HTTP calls on the shared ApiClient: posting a JSON-encoded
 * CreateAgentInput to create an agent, and fetching a draft's state by room and artifact id.
 */
package life.lifeos.feature.conversation.agentdraft

import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentDraftReference
import life.lifeos.core.contracts.AgentDraftState
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

class AgentDraftApi(
    private val client: ApiClient,
) {
    suspend fun create(input: CreateAgentInput): AgentDetail {
        val body = contractJson.encodeToString(CreateAgentInput.serializer(), input)
        // The endpoint decodes an AgentResponse envelope, and only its agent field is returned to
        // the caller.
        return client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/agents",
                decoder = AgentResponse.serializer(),
                body = RequestBody.Json(body.encodeToByteArray()),
            ),
        ).agent
    }

    /**
     * The path is built from the reference's roomId and artifactId as they are, with no escaping.
     */
    suspend fun state(card: AgentDraftReference): AgentDraftState =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/rooms/${card.roomId}/agent-drafts/${card.artifactId}",
                decoder = AgentDraftState.serializer(),
                query = emptyList(),
            ),
        )
}
