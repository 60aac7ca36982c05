/*
 * Wraps the connector routes under /connectors around a shared ApiClient, keeping no state of its
 * own besides that client. Each method builds one Endpoint from an HTTP method, a path built from
 * the service id and the serializer of the expected response contract, then suspends on
 * client.send to get the decoded result. The authorize and complete calls encode their request
 * contract with contractJson into UTF-8 JSON bytes. Disconnect sends a fixed empty-object body
 * instead.
 */
package life.lifeos.core.featurekit.connectors

import life.lifeos.core.contracts.CompleteConnectorAuthorization
import life.lifeos.core.contracts.ConnectorAuthorization
import life.lifeos.core.contracts.ConnectorCompletion
import life.lifeos.core.contracts.ConnectorDisconnect
import life.lifeos.core.contracts.ConnectorList
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.contracts.StartConnectorAuthorization
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * Connectors endpoints: view, catalog, authorize, complete and disconnect.
 */
class ConnectorsApi(private val client: ApiClient) {

    /**
     * The roomId query item is added only when roomId is non-null. For example, view("x") requests
     * /connectors/x with no query, while view("x", "r1") adds roomId=r1.
     */
    suspend fun view(serviceId: String, roomId: String? = null): ConnectorView =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/connectors/$serviceId",
                ConnectorView.serializer(),
                query = listOfNotNull(roomId?.let { URLQueryItem("roomId", it) }),
            ),
        )

    /**
     * Fetches the connector list with an explicitly empty query, so no filter parameters are sent.
     */
    suspend fun catalog(): ConnectorList =
        client.send(
            Endpoint(HTTPMethod.Get, "/connectors", ConnectorList.serializer(), query = emptyList()),
        )

    /**
     * The request is serialized with contractJson and sent as a JSON byte body. The serviceId is
     * placed into the path exactly as given.
     */
    suspend fun authorize(
        serviceId: String,
        request: StartConnectorAuthorization,
    ): ConnectorAuthorization =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/connectors/$serviceId/authorizations",
                ConnectorAuthorization.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(StartConnectorAuthorization.serializer(), request).encodeToByteArray(),
                ),
            ),
        )

    /**
     * Uses the same encoding as authorize, but posts to the completions route and decodes a
     * ConnectorCompletion instead.
     */
    suspend fun complete(
        serviceId: String,
        request: CompleteConnectorAuthorization,
    ): ConnectorCompletion =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/connectors/$serviceId/completions",
                ConnectorCompletion.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(CompleteConnectorAuthorization.serializer(), request).encodeToByteArray(),
                ),
            ),
        )

    /**
     * Although the call is a POST, it has no request contract, so RequestBody.EmptyObject is sent
     * in place of an encoded payload.
     */
    suspend fun disconnect(serviceId: String): ConnectorDisconnect =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/connectors/$serviceId/disconnect",
                ConnectorDisconnect.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
}
