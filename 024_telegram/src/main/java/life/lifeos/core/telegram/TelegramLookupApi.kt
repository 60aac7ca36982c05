/*
 * Wraps one TelegramAccount's lookup, chat, contact and saved-dialog endpoints as suspend calls on
 * a shared ApiClient. Each method builds a single Endpoint. Its path comes from account.path, so
 * every call is scoped by the same account. POST bodies are the matching contract object,
 * serialized with contractJson and encoded as UTF-8 bytes. Most calls decode a
 * TelegramCommandStatus; contacts decodes a TelegramContactList and activity a TelegramActivity.
 * createGroup, createFolder, addContact and removeContact go through client.sendAsSeen, and the
 * rest go through client.send.
 */
package life.lifeos.core.telegram

import java.net.URLEncoder
import life.lifeos.core.contracts.AddTelegramContact
import life.lifeos.core.contracts.CreateTelegramFolder
import life.lifeos.core.contracts.CreateTelegramGroup
import life.lifeos.core.contracts.OpenTelegramChat
import life.lifeos.core.contracts.SearchTelegramMessages
import life.lifeos.core.contracts.SearchTelegramPeers
import life.lifeos.core.contracts.TelegramActivity
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContactList
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.TelegramSavedDialogsRequest
import life.lifeos.core.contracts.TelegramSavedHistoryRequest
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * Holds no state of its own besides the client and account, so one instance can serve any number
 * of calls.
 */
class TelegramLookupApi(
    private val client: ApiClient,
    private val account: TelegramAccount,
) {
    /**
     * The search, chat, group, folder and saved-dialog methods all follow this template and differ
     * only in path suffix, serializer and which client method sends them.
     */
    suspend fun searchMessages(search: SearchTelegramMessages): TelegramCommandStatus = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/search/messages"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(SearchTelegramMessages.serializer(), search).encodeToByteArray()),
        ),
    )

    suspend fun searchPeers(search: SearchTelegramPeers): TelegramCommandStatus = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/search/peers"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(SearchTelegramPeers.serializer(), search).encodeToByteArray()),
        ),
    )

    suspend fun openChat(open: OpenTelegramChat): TelegramCommandStatus = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/chats"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(OpenTelegramChat.serializer(), open).encodeToByteArray()),
        ),
    )

    /**
     * Routed through sendAsSeen instead of send, as are the other creating and contact-changing
     * calls below.
     */
    suspend fun createGroup(group: CreateTelegramGroup): TelegramCommandStatus = client.sendAsSeen(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/groups"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(CreateTelegramGroup.serializer(), group).encodeToByteArray()),
        ),
    )

    suspend fun createFolder(folder: CreateTelegramFolder): TelegramCommandStatus = client.sendAsSeen(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/folders"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(CreateTelegramFolder.serializer(), folder).encodeToByteArray()),
        ),
    )

    /**
     * Shares the /contacts path with addContact; the two are told apart only by GET versus POST.
     * It sends no query items and no body.
     */
    suspend fun contacts(): TelegramContactList = client.send(
        Endpoint(method = HTTPMethod.Get, path = account.path("/contacts"), decoder = TelegramContactList.serializer(), query = emptyList()),
    )

    suspend fun addContact(contact: AddTelegramContact): TelegramCommandStatus = client.sendAsSeen(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/contacts"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(AddTelegramContact.serializer(), contact).encodeToByteArray()),
        ),
    )

    /**
     * The peer's key is placed into the path as it stands. The lookup request travels separately
     * as the JSON body.
     */
    suspend fun removeContact(peer: TelegramPeer.Account, request: TelegramLookupRequest): TelegramCommandStatus = client.sendAsSeen(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/contacts/${peer.key}/remove"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(TelegramLookupRequest.serializer(), request).encodeToByteArray()),
        ),
    )

    suspend fun savedDialogs(request: TelegramSavedDialogsRequest): TelegramCommandStatus = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = account.path("/saved/dialogs"),
            decoder = TelegramCommandStatus.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(TelegramSavedDialogsRequest.serializer(), request).encodeToByteArray()),
        ),
    )

    suspend fun savedHistory(savedPeer: String, request: TelegramSavedHistoryRequest): TelegramCommandStatus {
        // URLEncoder applies form encoding, so characters such as "/" become %2F and the saved
        // peer stays one path segment; for example "a b/c" becomes "a+b%2Fc".
        val encoded = URLEncoder.encode(savedPeer, Charsets.UTF_8.name())
        return client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = account.path("/saved/dialogs/$encoded/history"),
                decoder = TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TelegramSavedHistoryRequest.serializer(), request).encodeToByteArray()),
            ),
        )
    }

    /**
     * Reads a command's status by its id with a GET, so a status returned by the POST calls can be
     * fetched again later.
     */
    suspend fun command(commandId: String): TelegramCommandStatus = client.send(
        Endpoint(method = HTTPMethod.Get, path = account.path("/commands/$commandId"), decoder = TelegramCommandStatus.serializer(), query = emptyList()),
    )

    suspend fun activity(peers: List<TelegramPeer.Account>): TelegramActivity {
        // Duplicates are removed before the limit check: 150 peers that share 60 distinct keys
        // pass.
        val keys = peers.map { it.key }.distinct()
        // More than 100 distinct keys throws IllegalArgumentException before any request is made.
        require(keys.size <= 100) { "активность — до 100 чатов" }
        // An empty peer list sends the request with no peers item at all. Otherwise the keys are
        // joined with commas into one item, so keys a and b give peers=a,b.
        return client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = account.path("/activity"),
                decoder = TelegramActivity.serializer(),
                query = if (keys.isEmpty()) emptyList() else listOf(URLQueryItem("peers", keys.joinToString(","))),
            ),
        )
    }
}
