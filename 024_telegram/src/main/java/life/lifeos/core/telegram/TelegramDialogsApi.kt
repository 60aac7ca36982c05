/*
 * Wraps one Telegram account's dialog endpoints as suspend calls on an ApiClient. Each method
 * builds an Endpoint from an HTTP method, a path, a decoder and an optional query or JSON body,
 * then hands it to the client. Read calls return decoded pages or a single dialog, while write
 * calls decode NoContent. Every path goes through account.path, and per-dialog paths go through
 * dialogPath, so the account and the peer key together locate a dialog. The class keeps no state
 * beyond its two constructor fields, and none of its methods needs another to run first.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.ReadTelegramDialog
import life.lifeos.core.contracts.SendTelegramTyping
import life.lifeos.core.contracts.SendTelegramTypingAction
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramDialogPage
import life.lifeos.core.contracts.TelegramForumTopicPage
import life.lifeos.core.contracts.TelegramMessagePage
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

class TelegramDialogsApi(
    private val client: ApiClient,
    private val account: TelegramAccount,
) {
    /**
     * The query's items() become the URL query items; with no argument, a default
     * TelegramDialogQuery is used.
     */
    suspend fun page(query: TelegramDialogQuery = TelegramDialogQuery()): TelegramDialogPage = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = account.path("/dialogs"),
            decoder = TelegramDialogPage.serializer(),
            query = query.items(),
        ),
    )

    suspend fun dialog(peer: TelegramPeer.Account): TelegramDialog = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = dialogPath(peer),
            decoder = TelegramDialog.serializer(),
        ),
    )

    suspend fun topics(peer: TelegramPeer.Account): TelegramForumTopicPage = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = dialogPath(peer, "/topics"),
            decoder = TelegramForumTopicPage.serializer(),
        ),
    )

    /**
     * The path depends on topicId: with topicId 7 it ends in /topics/7/messages, and without it in
     * /messages. The query lists the before item first, when given, then whatever migrated.items()
     * yields, so with all three paging arguments null the query is empty.
     */
    suspend fun messages(
        peer: TelegramPeer.Account,
        before: Long? = null,
        topicId: Long? = null,
        migrated: TelegramMigratedPaging? = null,
    ): TelegramMessagePage = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = dialogPath(peer, if (topicId != null) "/topics/$topicId/messages" else "/messages"),
            decoder = TelegramMessagePage.serializer(),
            query = listOfNotNull(before?.let { URLQueryItem("before", it.toString()) }) + (migrated?.items() ?: emptyList()),
        ),
    )

    /**
     * Marks messages up to maxMessageId as read through sendAsSeen. topicId is converted to Double
     * to fit ReadTelegramDialog, so 12 becomes 12.0, and null stays null.
     */
    suspend fun read(peer: TelegramPeer.Account, maxMessageId: Long, topicId: Long? = null) {
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = dialogPath(peer, "/read"),
                decoder = NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        ReadTelegramDialog.serializer(),
                        ReadTelegramDialog(maxMessageId = maxMessageId, topicId = topicId?.toDouble()),
                    ).encodeToByteArray(),
                ),
            ),
        )
    }

    /**
     * sponsoredId becomes the path segment between /sponsored/ and /view, and
     * RequestBody.EmptyObject is sent as the body.
     */
    suspend fun sponsoredViewed(peer: TelegramPeer.Account, sponsoredId: String) {
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = dialogPath(peer, "/sponsored/$sponsoredId/view"),
                decoder = NoContent.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
    }

    /**
     * Same request shape as sponsoredViewed, but the path ends in /click.
     */
    suspend fun sponsoredClicked(peer: TelegramPeer.Account, sponsoredId: String) {
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = dialogPath(peer, "/sponsored/$sponsoredId/click"),
                decoder = NoContent.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
    }

    /**
     * Goes through plain send rather than the sendAsSeen used by read and the sponsored calls; the
     * action is wrapped in a SendTelegramTyping JSON body.
     */
    suspend fun typing(peer: TelegramPeer.Account, action: SendTelegramTypingAction) {
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = dialogPath(peer, "/typing"),
                decoder = NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        SendTelegramTyping.serializer(),
                        SendTelegramTyping(action = action),
                    ).encodeToByteArray(),
                ),
            ),
        )
    }

    /**
     * For peer key abc and suffix /read, this passes /dialogs/abc/read to account.path. The empty
     * default suffix yields the dialog's own path, which dialog() uses.
     */
    private fun dialogPath(peer: TelegramPeer.Account, suffix: String = ""): String =
        account.path("/dialogs/${peer.key}$suffix")
}
