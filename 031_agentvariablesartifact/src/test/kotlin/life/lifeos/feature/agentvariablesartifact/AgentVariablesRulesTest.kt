/*
 * Tests for AgentVariablesModel against a Server fake that always lists two fixed variables, one
 * agent-scoped and one owner-scoped. The fake records each agentId it is asked for and stores each
 * PUT body under its variable name. Setting refusal makes every later call throw that exception
 * before anything is recorded. This lets the second test check how save reports a server refusal
 * and how load reports an IO failure. The first test takes the agent id from a decoded
 * AgentVariablesArtifact payload, which ties the card's payload to the agent whose variables are
 * read.
 */
package life.lifeos.feature.agentvariablesartifact

import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.artifacts.StructuredPayload
import life.lifeos.core.contracts.AgentVariableScope
import life.lifeos.core.contracts.AgentVariableView
import life.lifeos.core.contracts.AgentVariablesArtifact
import life.lifeos.core.contracts.AgentVariablesView
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.PutAgentVariableInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink

class AgentVariablesRulesTest {
    /** The server's variables: a read lists them for the asked agent, a write records the value. */
    private class Server : ApiClient {
        /**
         * The variable helper gives GITHUB_TOKEN agent a1 and leaves MAIL_KEY with no agent.
         */
        val variables = listOf(variable("GITHUB_TOKEN", AgentVariableScope.Agent), variable("MAIL_KEY", AgentVariableScope.Owner))
        val written = mutableMapOf<String, PutAgentVariableInput>()
        /**
         * One entry per GET holding the agentId query value, or null when the read was unfiltered.
         */
        val reads = mutableListOf<String?>()
        /**
         * Thrown at the start of send, so a refused call records nothing.
         */
        var refusal: Exception? = null

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            refusal?.let { throw it }
            if (endpoint.method == HTTPMethod.Get) {
                // Checking the path inside the fake fails the test if the model reads any other
                // route.
                assertEquals("/agent-variables", endpoint.path)
                reads += endpoint.query.singleOrNull { it.name == "agentId" }?.value
                return AgentVariablesView(supported = true, variables = variables) as Response
            }
            assertEquals(HTTPMethod.Put, endpoint.method)
            val name = endpoint.path.removePrefix("/agent-variables/")
            // The variable name comes from the path, and the value, scope and agent id come from
            // the JSON body.
            written[name] = contractJson.decodeFromString(PutAgentVariableInput.serializer(), String((endpoint.body as RequestBody.Json).bytes))
            // Answers with the stored variable; single fails the test for a name the fake does not
            // list.
            return SavedVariable(variables.single { it.name == name }) as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")

        companion object {
            // The id is the name in lower case. Only Agent scope gets agentId "a1".
            fun variable(name: String, scope: AgentVariableScope) = AgentVariableView(
                agentId = "a1".takeIf { scope == AgentVariableScope.Agent }, createdAt = "2030-01-01T00:00:00Z",
                id = name.lowercase(), migrated = false, name = name, scope = scope, updatedAt = "2030-01-01T00:00:00Z",
            )
        }
    }

    private fun model(server: Server, agentId: String?) =
        AgentVariablesModel(agentId, AgentVariablesApi(server), Logger("test", MemoryLogSink()))

    @Test
    fun theCardListsTheAgentsVariablesAndReplacingASecretWritesIt() = runBlocking {
        // The card's payload names the agent; the model reads that agent's variables.
        val artifact = StructuredPayload.decode(AgentVariablesArtifact.serializer(), """{"agentId":"a1","schemaVersion":1}""".encodeToByteArray(), 1)
        val agentId = assertIs<StructuredPayload.Outcome.Decoded<AgentVariablesArtifact>>(artifact).payload.agentId
        val server = Server()
        val model = model(server, agentId)
        model.load()
        assertEquals(listOf<String?>("a1"), server.reads)
        assertEquals(listOf("GITHUB_TOKEN", "MAIL_KEY"), assertIs<AgentVariablesPhase.Ready>(model.phase.value).view.variables.map { it.name })

        assertTrue(model.save(VariableTarget("GITHUB_TOKEN", AgentVariableScope.Agent), "ghp-1"))
        assertTrue(model.save(VariableTarget("MAIL_KEY", AgentVariableScope.Owner), "key-2"))

        // Only an agent-scoped variable carries the agent id.
        assertEquals(PutAgentVariableInput(agentId = "a1", scope = AgentVariableScope.Agent, value = "ghp-1"), server.written["GITHUB_TOKEN"])
        assertEquals(PutAgentVariableInput(agentId = null, scope = AgentVariableScope.Owner, value = "key-2"), server.written["MAIL_KEY"])
        // saved holds the names of the variables that were written. saving is cleared once each
        // write ends.
        assertEquals(setOf("GITHUB_TOKEN", "MAIL_KEY"), model.saved.value)
        assertNull(model.saving.value)
    }

    @Test
    fun aRefusedWriteKeepsTheRefusalAndAFailedReadIsRefused() = runBlocking {
        val server = Server()
        val model = model(server, null)
        model.load()
        // The refusal is set after load, so only the save fails.
        server.refusal = ApiError.Failure(ApiFailure("agent_variable_forbidden", emptyMap(), FailureRetry.Never, 403))

        // A refused save returns false and keeps the ApiError in refusal. No name is added to
        // saved, and saving is still cleared.
        assertFalse(model.save(VariableTarget("MAIL_KEY", AgentVariableScope.Owner), "x"))
        assertEquals("agent_variable_forbidden", assertIs<ApiError.Failure>(model.refusal.value).failure.code)
        assertTrue(model.saved.value.isEmpty())
        assertNull(model.saving.value)
        model.dismissRefusal()
        assertNull(model.refusal.value)

        // An IOException, not an ApiError, still turns the load into the Refused phase.
        server.refusal = IOException("offline")
        model.load()
        assertIs<AgentVariablesPhase.Refused>(model.phase.value)
        // An unfiltered read sends no agent id.
        assertEquals(listOf<String?>(null), server.reads)
    }
}
