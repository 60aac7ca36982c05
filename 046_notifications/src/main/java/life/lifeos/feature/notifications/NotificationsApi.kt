/*
 * Builds typed requests for the notifications endpoints and sends them through the injected
 * client. page sends a GET with query items built fresh on each call, and markRead posts a
 * JSON-encoded input whose response is typed as NoContent. The only state is the client and the
 * topics predicate, which defaults to false.
 */
package life.lifeos.feature.notifications

import life.lifeos.core.contracts.NotificationFilter
import life.lifeos.core.contracts.NotificationPage
import life.lifeos.core.contracts.NotificationReadInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/// Typed access to the Notifications wire API. Stateless over `ApiClient`.
class NotificationsApi(private val client: ApiClient, private val topics: () -> Boolean = { false }) {

    /// `GET /notifications` — one cursor page by `filter`.
    suspend fun page(filter: NotificationFilter, cursor: String?): NotificationPage =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/notifications",
                NotificationPage.serializer(),
                buildList {
                    add(URLQueryItem("filter", filter.raw))
                    // With a null cursor the parameter is omitted entirely. For example, cursor
                    // "c1" with topics on gives filter, cursor, then two repeated opens items.
                    if (cursor != null) add(URLQueryItem("cursor", cursor))
                    add(URLQueryItem("opens", TELEGRAM_ACCOUNTS))
                    // The same key repeats, so the request names each kind of link the client can
                    // open.
                    if (topics()) add(URLQueryItem("opens", TELEGRAM_TOPICS))
                }
            )
        )

    /// `POST /notifications/read` — true read state.
    suspend fun markRead(input: NotificationReadInput) {
        // The input is encoded with the shared contractJson configuration and then turned into
        // UTF-8 bytes for the JSON body.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/notifications/read",
                NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(NotificationReadInput.serializer(), input)
                        .encodeToByteArray()
                )
            )
        )
    }

    private companion object {
        const val TELEGRAM_ACCOUNTS = "telegram-accounts"
        const val TELEGRAM_TOPICS = "telegram-topics"
    }
}
