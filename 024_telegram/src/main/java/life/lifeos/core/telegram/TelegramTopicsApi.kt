/*
 * Sends the three forum-topic commands for an account peer over ApiClient, encoding each body with
 * contractJson and decoding each reply as TelegramCommandStatus. Every route is built by path,
 * which prefixes /dialogs/<peer key> and passes the result to the account's own path, so all three
 * hang under that account. TelegramTopicManage calls these from its command lambdas with bodies
 * that already hold the request key.
 */
package life.lifeos.core.telegram

import kotlinx.serialization.encodeToString
import life.lifeos.core.contracts.CreateTelegramForumTopic
import life.lifeos.core.contracts.EditTelegramForumTopic
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

class TelegramTopicsApi(
    private val client: ApiClient,
    private val account: TelegramAccount,
) {
    suspend fun create(peer: TelegramPeer.Account, body: CreateTelegramForumTopic): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/topics"),
                decoder = TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(body).encodeToByteArray()),
            ),
        )

    /**
     * Edit is a PATCH on the topic's own path.
     */
    suspend fun edit(
        peer: TelegramPeer.Account,
        topicId: Long,
        body: EditTelegramForumTopic,
    ): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Patch,
                path = path(peer, "/topics/$topicId"),
                decoder = TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(body).encodeToByteArray()),
            ),
        )

    /**
     * Deletion is a POST to a /delete suffix rather than another HTTP verb, and it carries the
     * lookup body with the key.
     */
    suspend fun delete(
        peer: TelegramPeer.Account,
        topicId: Long,
        body: TelegramLookupRequest,
    ): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/topics/$topicId/delete"),
                decoder = TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(body).encodeToByteArray()),
            ),
        )

    /**
     * For example, peer key "p" and tail "/topics/5" give account.path("/dialogs/p/topics/5"), so
     * each tail must begin with a slash.
     */
    private fun path(peer: TelegramPeer.Account, tail: String): String =
        account.path("/dialogs/${peer.key}$tail")
}
