package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.AnswerExecutionCredential
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint

/**
 * The calls of the conversation screen that the messenger API doesn't carry: the runtime
 * allocation, one agent's profile and a credential answer to an execution's request.
 */
class ConversationApi(private val client: ApiClient) {
    /** The account's runtime allocation, read anew on every call. */
    suspend fun allocation(): RuntimeAllocationStatus =
        client.send(Endpoint.get("/runtime/allocation"))

    /** One agent's profile. */
    suspend fun agent(agentId: String): AgentResponse =
        client.send(Endpoint.get("/agents/$agentId"))

    /** Answers the execution's pending credential request; the answer is the updated execution. */
    suspend fun credential(executionId: String, input: AnswerExecutionCredential): RoomExecution =
        client.send(Endpoint.post<RoomExecution, AnswerExecutionCredential>("/executions/$executionId/credential", input))
}
