/*
 * Sends the slice's two HTTP calls through the shared ApiClient. One is a GET of /agent-variables
 * decoded as AgentVariablesView. The other is a PUT to /agent-variables/{name} with a JSON body
 * built from PutAgentVariableInput.
 */
package life.lifeos.feature.agentvariablesartifact

import life.lifeos.core.contracts.AgentVariableView
import life.lifeos.core.contracts.AgentVariablesView
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.contracts.PutAgentVariableInput
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * Read + write gateway for the slice.
 */
class AgentVariablesApi(private val client: ApiClient) {
    /**
     * A null agentId gives an empty query list, so the GET then carries no agentId parameter at
     * all.
     */
    suspend fun view(agentId: String?): AgentVariablesView =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/agent-variables",
                decoder = AgentVariablesView.serializer(),
                query = listOfNotNull(agentId?.let { URLQueryItem("agentId", it) }),
            ),
        )

    suspend fun put(name: String, input: PutAgentVariableInput): AgentVariableView {
        // The input is encoded with contractJson and sent as UTF-8 bytes; the reply is decoded as
        // SavedVariable, and only its variable field is returned.
        val encoded = contractJson.encodeToString(PutAgentVariableInput.serializer(), input)
        val response = client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "/agent-variables/$name",
                decoder = SavedVariable.serializer(),
                body = RequestBody.Json(encoded.encodeToByteArray()),
            ),
        )
        return response.variable
    }
}
