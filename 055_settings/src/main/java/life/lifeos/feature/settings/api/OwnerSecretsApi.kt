/*
 * Wraps the owner-secrets HTTP endpoints: reading the combined view, creating and deleting labels,
 * setting or clearing a label's value, replacing its host list, and creating and deleting rules.
 * It also fetches the room and agent catalogues, filtered for display. Each method builds an
 * Endpoint from an HTTP method, a path under ROOT, a decoder and, for writes, a JSON body encoded
 * with contractJson into bytes, then hands it to the injected ApiClient. The class keeps no state
 * besides that client, so calls are independent. The label-scoped calls do need an id the server
 * issued, as returned by createLabel or listed in view.
 */
package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.CreateOwnerSecretLabelInput
import life.lifeos.core.contracts.CreateOwnerSecretRuleInput
import life.lifeos.core.contracts.OwnerSecretLabel
import life.lifeos.core.contracts.OwnerSecretsView
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.SetOwnerSecretHostsInput
import life.lifeos.core.contracts.SetOwnerSecretValueInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.sync.withoutRetiredSaved

/**
 * I/O for owner-secrets administration.
 */
class OwnerSecretsApi(
    private val client: ApiClient,
) {
    /**
     * Fetches the whole owner-secrets state in one GET on ROOT with an empty query list, decoding
     * the reply straight into OwnerSecretsView.
     */
    suspend fun view(): OwnerSecretsView =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = ROOT,
                decoder = OwnerSecretsView.serializer(),
                query = emptyList(),
            ),
        )

    /**
     * Posts the label text wrapped in CreateOwnerSecretLabelInput, serialized by contractJson and
     * turned into UTF-8 bytes for the JSON body.
     */
    suspend fun createLabel(label: String): OwnerSecretLabel {
        val resp =
            client.send(
                Endpoint(
                    method = HTTPMethod.Post,
                    path = "$ROOT/labels",
                    decoder = OwnerSecretLabelResponse.serializer(),
                    body =
                        RequestBody.Json(
                            contractJson
                                .encodeToString(
                                    CreateOwnerSecretLabelInput.serializer(),
                                    CreateOwnerSecretLabelInput(label),
                                ).encodeToByteArray(),
                        ),
                ),
            )
        // The server's reply is decoded as an OwnerSecretLabelResponse wrapper, and only the inner
        // label is handed back to the caller.
        return resp.label
    }

    suspend fun deleteLabel(id: String) {
        // Uses sendRaw with NoContent as decoder, so no response model is read back. The path is
        // label(id) itself, so id "abc" gives /owner-secrets/labels/abc.
        client.sendRaw(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "${label(id)}",
                decoder = NoContent.serializer(),
            ),
        )
    }

    /**
     * Writes a label's value with a PUT to its /value subpath. The label in the response is
     * decoded but discarded, so a caller wanting the updated label reads it again through view.
     */
    suspend fun setValue(
        id: String,
        value: String,
    ) {
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${label(id)}/value",
                decoder = OwnerSecretLabelResponse.serializer(),
                body =
                    RequestBody.Json(
                        contractJson
                            .encodeToString(
                                SetOwnerSecretValueInput.serializer(),
                                SetOwnerSecretValueInput(value),
                            ).encodeToByteArray(),
                    ),
            ),
        )
    }

    /**
     * Sends a DELETE to the same /value subpath that setValue writes with a PUT. Like setValue, it
     * drops the decoded label response.
     */
    suspend fun clearValue(id: String) {
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "${label(id)}/value",
                decoder = OwnerSecretLabelResponse.serializer(),
            ),
        )
    }

    /**
     * Sends the whole host list in one PUT body. An empty list is encoded as it stands, as an
     * empty JSON array.
     */
    suspend fun setHosts(
        id: String,
        hosts: List<String>,
    ) {
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "${label(id)}/hosts",
                decoder = OwnerSecretLabelResponse.serializer(),
                body =
                    RequestBody.Json(
                        contractJson
                            .encodeToString(
                                SetOwnerSecretHostsInput.serializer(),
                                SetOwnerSecretHostsInput(hosts),
                            ).encodeToByteArray(),
                    ),
            ),
        )
    }

    /**
     * Serializes the caller's input unchanged as the POST body. The decoded
     * OwnerSecretRuleResponse is dropped, so nothing is returned.
     */
    suspend fun createRule(input: CreateOwnerSecretRuleInput) {
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "$ROOT/rules",
                decoder = OwnerSecretRuleResponse.serializer(),
                body =
                    RequestBody.Json(
                        contractJson
                            .encodeToString(
                                CreateOwnerSecretRuleInput.serializer(),
                                input,
                            ).encodeToByteArray(),
                    ),
            ),
        )
    }

    /**
     * Returns the boxRevoked flag decoded from OwnerSecretRuleRemoval rather than Unit. Rule paths
     * are built directly from ROOT, not through label().
     */
    suspend fun deleteRule(id: String): Boolean =
        client
            .send(
                Endpoint(
                    method = HTTPMethod.Delete,
                    path = "$ROOT/rules/$id",
                    decoder = OwnerSecretRuleRemoval.serializer(),
                ),
            ).boxRevoked

    /** Room catalogue without retired saved rooms. */
    suspend fun rooms(): List<RoomEntry> =
        client
            .send(
                Endpoint(
                    method = HTTPMethod.Get,
                    path = "/rooms",
                    decoder = RoomList.serializer(),
                    query = emptyList(),
                ),
            ).rooms
            .withoutRetiredSaved()

    /** Agent catalogue without deleted agents. */
    suspend fun agents(): List<AgentSummary> =
        client
            .send(
                Endpoint(
                    method = HTTPMethod.Get,
                    path = "/agents",
                    decoder = AgentList.serializer(),
                    query = emptyList(),
                ),
            ).agents
            .filter { it.deletedAt == null }

    /**
     * Shared by deleteLabel, setValue, clearValue and setHosts, so all four address the same base
     * path. The id is inserted exactly as given.
     */
    private fun label(id: String): String = "$ROOT/labels/$id"

    private companion object {
        /**
         * Base path for the owner-secrets calls. The rooms and agents calls use their own
         * top-level paths instead.
         */
        const val ROOT = "/owner-secrets"
    }
}
