/*
 * Maps each integration and link operation onto one HTTP request sent through the shared
 * ApiClient. Request bodies are encoded with contractJson, and responses are decoded with the
 * matching contract serializer. Integration calls build their paths from the ROOT prefix via box,
 * and link calls use a separate prefix via link. Both helpers pass the id through segment, so a
 * malformed id throws before any request is sent. Several calls decode a wrapper type and return
 * only its inner integration, link or list. The only state held is the client, so calls carry no
 * ordering requirement among themselves.
 */
package life.lifeos.feature.settings.integrations

import life.lifeos.core.contracts.CreateHermesIntegration
import life.lifeos.core.contracts.CreatedHermesIntegration
import life.lifeos.core.contracts.HermesAvailableAgents
import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationBootstrapToken
import life.lifeos.core.contracts.HermesIntegrationChange
import life.lifeos.core.contracts.HermesIntegrationList
import life.lifeos.core.contracts.HermesIntegrationPauseChange
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkCeilingChange
import life.lifeos.core.contracts.HermesLinkChange
import life.lifeos.core.contracts.HermesLinkPauseChange
import life.lifeos.core.contracts.PutHermesIntegrationDefault
import life.lifeos.core.contracts.PutHermesIntegrationPause
import life.lifeos.core.contracts.PutHermesLinkCeiling
import life.lifeos.core.contracts.PutHermesLinkPause
import life.lifeos.core.contracts.SelectHermesIntegrationAgents
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * Live adapter for [IntegrationsPort] over the Hermes integration and link endpoints.
 */
class IntegrationsApi(private val client: ApiClient) : IntegrationsPort {
    /**
     * Sends a GET to ROOT itself with no query parameters, then unwraps the integrations field of
     * the decoded HermesIntegrationList.
     */
    override suspend fun list(): List<HermesIntegration> =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = ROOT,
                decoder = HermesIntegrationList.serializer(),
                query = emptyList(),
            )
        ).integrations

    /**
     * Posts the serialized input to ROOT and returns the decoded CreatedHermesIntegration whole,
     * without unwrapping it.
     */
    override suspend fun create(input: CreateHermesIntegration): CreatedHermesIntegration =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = ROOT,
                decoder = CreatedHermesIntegration.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(CreateHermesIntegration.serializer(), input).encodeToByteArray()
                ),
            )
        )

    /**
     * Sends RequestBody.EmptyObject rather than omitting the body. For id "abc" the path is
     * "/hermes-integrations/abc/code".
     */
    override suspend fun code(id: String): HermesConnectCode =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${box(id)}/code",
                decoder = HermesConnectCode.serializer(),
                body = RequestBody.EmptyObject,
            )
        )

    override suspend fun bootstrapToken(id: String): HermesIntegrationBootstrapToken =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${box(id)}/bootstrap-token",
                decoder = HermesIntegrationBootstrapToken.serializer(),
                body = RequestBody.EmptyObject,
            )
        )

    /**
     * Shares its path with refreshAgents. This call uses GET with no body, while refreshAgents
     * uses POST with an empty object, and both decode the same HermesAvailableAgents type.
     */
    override suspend fun availableAgents(id: String): HermesAvailableAgents =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "${box(id)}/available-agents",
                decoder = HermesAvailableAgents.serializer(),
                query = emptyList(),
            )
        )

    /**
     * Same path and decoder as availableAgents, but sent as a POST with an empty-object body.
     */
    override suspend fun refreshAgents(id: String): HermesAvailableAgents =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${box(id)}/available-agents",
                decoder = HermesAvailableAgents.serializer(),
                body = RequestBody.EmptyObject,
            )
        )

    /**
     * Decodes the HermesIntegrationChange wrapper and returns only its integration field.
     */
    override suspend fun selectAgents(id: String, input: SelectHermesIntegrationAgents): HermesIntegration =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${box(id)}/agents",
                decoder = HermesIntegrationChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(SelectHermesIntegrationAgents.serializer(), input).encodeToByteArray()
                ),
            )
        ).integration

    /**
     * Wraps the bare linkId in PutHermesIntegrationDefault here, so callers pass a plain string.
     * Only id goes into the path, so segment checks id, while linkId travels in the body
     * unchecked.
     */
    override suspend fun setDefault(id: String, linkId: String): HermesIntegration =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${box(id)}/default",
                decoder = HermesIntegrationChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        PutHermesIntegrationDefault.serializer(),
                        PutHermesIntegrationDefault(linkId),
                    ).encodeToByteArray()
                ),
            )
        ).integration

    /**
     * Sends a DELETE with no body to the integration path itself, then unwraps the integration
     * from the HermesIntegrationChange response.
     */
    override suspend fun revoke(id: String): HermesIntegration =
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = box(id),
                decoder = HermesIntegrationChange.serializer(),
            )
        ).integration

    /**
     * The outbound flag is wrapped in PutHermesIntegrationPause. The response decodes as
     * HermesIntegrationPauseChange, unlike the HermesIntegrationChange used by the other
     * integration updates.
     */
    override suspend fun pauseIntegration(id: String, outbound: Boolean): HermesIntegration =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${box(id)}/pause",
                decoder = HermesIntegrationPauseChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        PutHermesIntegrationPause.serializer(),
                        PutHermesIntegrationPause(outbound = outbound),
                    ).encodeToByteArray()
                ),
            )
        ).integration

    /**
     * Link counterpart of pauseIntegration. For linkId "l1" the path is "/hermes-links/l1/pause",
     * and the link field of HermesLinkPauseChange is returned.
     */
    override suspend fun pauseLink(linkId: String, outbound: Boolean): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${link(linkId)}/pause",
                decoder = HermesLinkPauseChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        PutHermesLinkPause.serializer(),
                        PutHermesLinkPause(outbound = outbound),
                    ).encodeToByteArray()
                ),
            )
        ).link

    /**
     * Passes the caller's PutHermesLinkCeiling through unchanged as the body and unwraps the link
     * from HermesLinkCeilingChange.
     */
    override suspend fun ceiling(linkId: String, input: PutHermesLinkCeiling): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${link(linkId)}/ceiling",
                decoder = HermesLinkCeilingChange.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(PutHermesLinkCeiling.serializer(), input).encodeToByteArray()
                ),
            )
        ).link

    /**
     * Sends a DELETE with no body to the bare link path and returns the link from
     * HermesLinkChange.
     */
    override suspend fun revokeLink(linkId: String): HermesLink =
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = link(linkId),
                decoder = HermesLinkChange.serializer(),
            )
        ).link

    /**
     * Builds the base path for one integration. For example, "abc" becomes
     * "/hermes-integrations/abc", and callers append suffixes such as "/pause".
     */
    private fun box(id: String): String = "$ROOT/${segment(id)}"

    /**
     * Builds the base path for one link under a prefix separate from ROOT, so link operations
     * never nest under an integration path.
     */
    private fun link(id: String): String = "/hermes-links/${segment(id)}"

    /**
     * Rejects a blank or slash-bearing id instead of interpolating it into a URL path.
     */
    private fun segment(id: String): String {
        // require throws IllegalArgumentException with this message, from inside the calling
        // suspend function and before client.send runs. For example, "" and "  " fail the blank
        // check, "a/b" fails the slash check, and "abc" passes unchanged.
        require(id.isNotBlank() && '/' !in id) { "agent_integration_id_invalid" }
        return id
    }

    private companion object {
        /**
         * Shared by list, create and box, so changing it moves every integration path at once, but
         * not the link paths.
         */
        const val ROOT = "/hermes-integrations"
    }
}
