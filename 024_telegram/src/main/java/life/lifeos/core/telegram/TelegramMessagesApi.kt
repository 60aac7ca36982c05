/*
 * Wraps an ApiClient so that each operation on a Telegram dialog becomes one HTTP call against a
 * path scoped to the bound account. Every public method follows the same steps. It encodes its
 * input with contractJson into a UTF-8 JSON body, builds an Endpoint whose path comes from the
 * private path helper, and hands the Endpoint to the client. Methods that change state (send,
 * edit, delete, pin, schedule and the like) go through sendAsSeen, while the lookups pinned,
 * scheduled, profile and context go through plain send. The class keeps no state besides the
 * client and the account, so calls can be made in any order.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.DeleteTelegramMessages
import life.lifeos.core.contracts.EditTelegramMessage
import life.lifeos.core.contracts.ForwardTelegramMessages
import life.lifeos.core.contracts.PinTelegramMessage
import life.lifeos.core.contracts.ReactTelegramMessage
import life.lifeos.core.contracts.SaveTelegramMessages
import life.lifeos.core.contracts.ScheduleTelegramMessage
import life.lifeos.core.contracts.ScheduledTelegramMessages
import life.lifeos.core.contracts.SendTelegramMessage
import life.lifeos.core.contracts.TelegramChatActionInput
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContextRequest
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramPinnedRequest
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * The internal constructor means only code in this module can create an instance. The public
 * account is the one every path is built under.
 */
public class TelegramMessagesApi internal constructor(
    private val client: ApiClient,
    public val account: TelegramAccount,
) {
    /**
     * This is the only method whose reply is decoded as TelegramOutgoing rather than
     * TelegramCommandStatus. If encoding the message throws, no request is made.
     */
    public suspend fun send(peer: TelegramPeer.Account, message: SendTelegramMessage): TelegramOutgoing =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/messages"),
                TelegramOutgoing.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(SendTelegramMessage.serializer(), message).encodeToByteArray()),
            ),
        )
    /**
     * This is the only method that uses Patch. The messageId is written into the path as given,
     * with no check here, so messageId 7 yields "/dialogs/<key>/messages/7".
     */
    public suspend fun edit(peer: TelegramPeer.Account, messageId: Long, edit: EditTelegramMessage): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Patch,
                path(peer, "/messages/$messageId"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(EditTelegramMessage.serializer(), edit).encodeToByteArray()),
            ),
        )
    /**
     * Unlike edit, no message id goes into the path. Which messages are meant is left entirely to
     * the encoded DeleteTelegramMessages body.
     */
    public suspend fun delete(peer: TelegramPeer.Account, delete: DeleteTelegramMessages): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/messages/delete"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(DeleteTelegramMessages.serializer(), delete).encodeToByteArray()),
            ),
        )
    /**
     * The only dialog named in the path is peer. Anything else the forward needs must be carried
     * in the ForwardTelegramMessages body.
     */
    public suspend fun forward(peer: TelegramPeer.Account, forward: ForwardTelegramMessages): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/messages/forward"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(ForwardTelegramMessages.serializer(), forward).encodeToByteArray()),
            ),
        )

    /**
     * This has the same shape as delete and forward; only the "/save" tail and the body type
     * differ.
     */
    public suspend fun save(peer: TelegramPeer.Account, save: SaveTelegramMessages): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/messages/save"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(SaveTelegramMessages.serializer(), save).encodeToByteArray()),
            ),
        )

    /**
     * The messageId sits in the path ahead of the tail, so messageId 12 yields
     * "/dialogs/<key>/messages/12/reaction".
     */
    public suspend fun react(peer: TelegramPeer.Account, messageId: Long, react: ReactTelegramMessage): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/messages/$messageId/reaction"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(ReactTelegramMessage.serializer(), react).encodeToByteArray()),
            ),
        )

    /**
     * This is built the same way as react, but with the "/pin" tail and a PinTelegramMessage body.
     */
    public suspend fun pin(peer: TelegramPeer.Account, messageId: Long, pin: PinTelegramMessage): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/messages/$messageId/pin"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(PinTelegramMessage.serializer(), pin).encodeToByteArray()),
            ),
        )

    /**
     * This is a lookup, but it still uses Post so the request object can travel as a JSON body. It
     * goes through client.send rather than sendAsSeen.
     */
    public suspend fun pinned(peer: TelegramPeer.Account, request: TelegramPinnedRequest): TelegramCommandStatus =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/pinned"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TelegramPinnedRequest.serializer(), request).encodeToByteArray()),
            ),
        )

    /**
     * Creating a scheduled message goes under "/messages/schedule". Listing, sending now and
     * deleting scheduled messages go under "/scheduled".
     */
    public suspend fun schedule(peer: TelegramPeer.Account, schedule: ScheduleTelegramMessage): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/messages/schedule"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(ScheduleTelegramMessage.serializer(), schedule).encodeToByteArray()),
            ),
        )

    /**
     * This shares the TelegramLookupRequest body type with profile. Only the tail tells the two
     * calls apart.
     */
    public suspend fun scheduled(peer: TelegramPeer.Account, request: TelegramLookupRequest): TelegramCommandStatus =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/scheduled"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TelegramLookupRequest.serializer(), request).encodeToByteArray()),
            ),
        )

    /**
     * This uses the same ScheduledTelegramMessages body as deleteScheduled. Swapping the
     * "/send-now" and "/delete" tails would silently turn one command into the other.
     */
    public suspend fun sendScheduledNow(peer: TelegramPeer.Account, ids: ScheduledTelegramMessages): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/scheduled/send-now"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(ScheduledTelegramMessages.serializer(), ids).encodeToByteArray()),
            ),
        )

    /**
     * This differs from sendScheduledNow only in its tail.
     */
    public suspend fun deleteScheduled(peer: TelegramPeer.Account, ids: ScheduledTelegramMessages): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/scheduled/delete"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(ScheduledTelegramMessages.serializer(), ids).encodeToByteArray()),
            ),
        )

    /**
     * Chat actions go under "/actions" on the dialog, not under "/messages", so no message id is
     * involved.
     */
    public suspend fun chatAction(peer: TelegramPeer.Account, action: TelegramChatActionInput): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/actions"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TelegramChatActionInput.serializer(), action).encodeToByteArray()),
            ),
        )

    /**
     * This goes through plain send like the other lookups and returns a TelegramCommandStatus.
     */
    public suspend fun profile(peer: TelegramPeer.Account, request: TelegramLookupRequest): TelegramCommandStatus =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/profile"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TelegramLookupRequest.serializer(), request).encodeToByteArray()),
            ),
        )

    /**
     * This is the last of the lookups routed through client.send. The body is a
     * TelegramContextRequest.
     */
    public suspend fun context(peer: TelegramPeer.Account, request: TelegramContextRequest): TelegramCommandStatus =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                path(peer, "/context"),
                TelegramCommandStatus.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TelegramContextRequest.serializer(), request).encodeToByteArray()),
            ),
        )

    /**
     * The tail must begin with "/" because it is appended straight after the peer key. For a key
     * "42" and tail "/messages/7/pin", the string "/dialogs/42/messages/7/pin" is passed to
     * account.path, which gives the final path.
     */
    private fun path(peer: TelegramPeer.Account, tail: String): String =
        account.path("/dialogs/${peer.key}$tail")
}
