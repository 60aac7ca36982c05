package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.contracts.FillSecretRequest
import life.lifeos.core.contracts.SecretRequestResponse
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * The three secret-request endpoints: typed calls over the shared [ApiClient], no transport
 * of its own.
 */
internal class SecretRequestApi(private val client: ApiClient) {

    /** `GET /secret-requests/{id}`. */
    suspend fun view(requestId: String): SecretRequestResponse = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/secret-requests/$requestId",
            decoder = SecretRequestResponse.serializer(),
            query = emptyList(),
        ),
    )

    /** `POST /secret-requests/{id}/value` — fill it. */
    suspend fun fill(requestId: String, input: FillSecretRequest): SecretRequestResponse = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/secret-requests/$requestId/value",
            decoder = SecretRequestResponse.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(FillSecretRequest.serializer(), input).encodeToByteArray(),
            ),
        ),
    )

    /** `POST /secret-requests/{id}/revoke` — refuse it. */
    suspend fun revoke(requestId: String): SecretRequestResponse = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/secret-requests/$requestId/revoke",
            decoder = SecretRequestResponse.serializer(),
            body = RequestBody.EmptyObject,
        ),
    )
}
