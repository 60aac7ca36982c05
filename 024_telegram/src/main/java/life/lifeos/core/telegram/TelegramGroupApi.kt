/*
 * Calls the server's Telegram group binding routes through ApiClient to list, create and
 * disconnect bindings. Each method builds an Endpoint with the HTTP method, the path and a
 * serializer for decoding the response, then suspends on client.send. The two POST routes encode
 * their input with contractJson into UTF-8 JSON bytes. The companion keeps the shared route path
 * and decides whether an ApiError means the route is missing on the server.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.CreateTelegramGroupBinding
import life.lifeos.core.contracts.DisconnectTelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBindingList
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * Telegram group binding routes: list, create and disconnect bindings.
 */
class TelegramGroupApi(private val client: ApiClient) {

    /**
     * The GET passes an empty query list, so all bindings are requested with no filter.
     */
    suspend fun bindings(): TelegramGroupBindingList =
        client.send(
            Endpoint(method = HTTPMethod.Get, path = BINDINGS, decoder = TelegramGroupBindingList.serializer(), query = emptyList()),
        )

    suspend fun create(input: CreateTelegramGroupBinding): TelegramGroupBinding =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = BINDINGS,
                decoder = TelegramGroupBinding.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CreateTelegramGroupBinding.serializer(), input).encodeToByteArray()),
            ),
        )

    /**
     * bindingId goes into the path as given, under the same base path as BINDINGS.
     */
    suspend fun disconnect(bindingId: String, input: DisconnectTelegramGroupBinding): TelegramGroupBinding =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/telegram-groups/bindings/$bindingId/disconnect",
                decoder = TelegramGroupBinding.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(DisconnectTelegramGroupBinding.serializer(), input).encodeToByteArray()),
            ),
        )

    companion object {
        // Used as-is by bindings() and create().
        private const val BINDINGS = "/telegram-groups/bindings"
        /**
         * Error code reported when a route does not exist on the server.
         */
        const val ROUTE_ABSENT = "route_not_found"
        // routeAbsent compares the error with ApiError.UnexpectedStatus(NOT_FOUND) by equality, so
        // only a status of exactly 404 matches.
        private const val NOT_FOUND = 404

        // A route counts as absent on the registered error code or on a bare 404.
        internal fun routeAbsent(error: ApiError): Boolean =
            error.code == ROUTE_ABSENT || error == ApiError.UnexpectedStatus(NOT_FOUND)
    }
}
