/*
 * Wraps an ApiClient for the integration and link endpoints and keeps no state of its own. list
 * fetches every integration. The two resume calls PUT a pause body with both directions set to
 * false. refreshAgents POSTs an empty object. Each call that takes an id builds its path through
 * segment first, so a bad id throws before any request is sent.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.HermesAvailableAgents
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationChange
import life.lifeos.core.contracts.HermesIntegrationList
import life.lifeos.core.contracts.HermesLinkPauseChange
import life.lifeos.core.contracts.PutHermesIntegrationPause
import life.lifeos.core.contracts.PutHermesLinkPause
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/** Client for the Hermes integration and link endpoints. */
class AgentIntegrationsApi(
    private val client: ApiClient,
) {
    /**
     * Only the integrations field of the decoded list response is returned, and no query
     * parameters are sent.
     */
    suspend fun list(): List<HermesIntegration> = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/hermes-integrations",
            decoder = HermesIntegrationList.serializer(),
            query = emptyList(),
        ),
    ).integrations

    /**
     * Resumes a link by clearing both the inbound and outbound pause flags at once; the decoded
     * HermesLinkPauseChange is not returned to the caller.
     */
    suspend fun resumeLink(linkId: String) {
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "/hermes-links/${segment(linkId)}/pause",
                decoder = HermesLinkPauseChange.serializer(),
                body = RequestBody.Json(
                    contractJson
                        .encodeToString(
                            PutHermesLinkPause.serializer(),
                            PutHermesLinkPause(inbound = false, outbound = false),
                        )
                        .encodeToByteArray(),
                ),
            ),
        )
    }

    /**
     * Sends RequestBody.EmptyObject as the POST body; the decoded HermesAvailableAgents result is
     * dropped.
     */
    suspend fun refreshAgents(integrationId: String) {
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/hermes-integrations/${segment(integrationId)}/available-agents",
                decoder = HermesAvailableAgents.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
    }

    /**
     * Follows the same steps as resumeLink but on the integration path, and drops the decoded
     * HermesIntegrationChange.
     */
    suspend fun resumeIntegration(integrationId: String) {
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "/hermes-integrations/${segment(integrationId)}/pause",
                decoder = HermesIntegrationChange.serializer(),
                body = RequestBody.Json(
                    contractJson
                        .encodeToString(
                            PutHermesIntegrationPause.serializer(),
                            PutHermesIntegrationPause(inbound = false, outbound = false),
                        )
                        .encodeToByteArray(),
                ),
            ),
        )
    }

    private fun segment(id: String): String {
        // require throws IllegalArgumentException for blank ids or ids with '/', so "a/b" is
        // rejected and cannot add path segments. Any other character passes through unencoded.
        require(id.isNotBlank() && '/' !in id) { "agent_integration_id_invalid" }
        return id
    }
}
