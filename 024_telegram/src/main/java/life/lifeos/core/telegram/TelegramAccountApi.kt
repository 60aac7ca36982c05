/*
 * Wraps one Telegram account's server endpoints as suspend calls. Each call builds an Endpoint
 * from an HTTP method, a path under that account and the serializer for the expected reply.
 * Request bodies are contract objects encoded with contractJson and sent as UTF-8 JSON bytes.
 * Disconnect and settings go through client.sendAsSeen, while the other calls use client.send. The
 * class keeps no state beyond the client and account it is given, so calls need no particular
 * order.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.DisconnectTelegramAccount
import life.lifeos.core.contracts.SetTelegramPresence
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramFolderList
import life.lifeos.core.contracts.TelegramPreviewRequest
import life.lifeos.core.contracts.TelegramPreviewTexts
import life.lifeos.core.contracts.TelegramSettings
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/**
 * Клиент серверного Telegram-API одного аккаунта: состояние, отцепка, настройки,
 * присутствие, папки и превью.
 */
class TelegramAccountApi(
    private val client: ApiClient,
    private val account: TelegramAccount,
) {
    /** Состояние аккаунта. */
    suspend fun status(): TelegramAccountStatus =
        client.send(Endpoint(HTTPMethod.Get, account.root, TelegramAccountStatus.serializer()))

    /** Отцепить аккаунт; возвращается его состояние. */
    suspend fun disconnect(clientRequestId: String): TelegramAccountStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post, account.path("/disconnect"), TelegramAccountStatus.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(DisconnectTelegramAccount.serializer(), DisconnectTelegramAccount(clientRequestId))
                        .encodeToByteArray()
                ),
            )
        )

    /** Пишем настройки и берём состояние аккаунта в ответ. */
    suspend fun settings(settings: TelegramSettings): TelegramAccountStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Put, account.path("/settings"), TelegramAccountStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TelegramSettings.serializer(), settings).encodeToByteArray()),
            )
        )

    /** Сообщить серверу, в сети ли приложение. */
    suspend fun presence(online: Boolean) {
        // The reply is decoded as NoContent and discarded, so presence returns nothing to its
        // caller.
        client.send(
            Endpoint(
                HTTPMethod.Post, account.path("/presence"), NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(SetTelegramPresence.serializer(), SetTelegramPresence(online))
                        .encodeToByteArray()
                ),
            )
        )
    }

    /** Папки Telegram этого аккаунта. */
    suspend fun folders(): TelegramFolderList =
        client.send(Endpoint(HTTPMethod.Get, account.path("/folders"), TelegramFolderList.serializer()))

    /** Тексты превью для указанных чатов. */
    suspend fun previews(peers: List<TelegramPeer.Account>): TelegramPreviewTexts {
        /** Ключи чатов: от 1 до 50, без повторов. */
        val keys: List<String> = peers.map { it.key }
        // This check runs before any request is built and throws IllegalArgumentException for an
        // empty list, more than 50 peers, or a repeated key. For example, keys a, b, a give a list
        // of 3 but a set of 2, so the call fails.
        require(keys.size in 1..50 && keys.toSet().size == keys.size) {
            "превью — от 1 до 50 разных чатов"
        }
        // The keys are sent in the same order as peers, and the decoded TelegramPreviewTexts is
        // returned unchanged.
        return client.send(
            Endpoint(
                HTTPMethod.Post, account.path("/previews"), TelegramPreviewTexts.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(TelegramPreviewRequest.serializer(), TelegramPreviewRequest(keys))
                        .encodeToByteArray()
                ),
            )
        )
    }
}
