/*
 * Turns operations on one Telegram account peer, and optionally one topic, into write requests.
 * Each method defines its request as a function of a client request id. It calls that function
 * once with a blank key to render a TelegramIntent: an operation name plus the dialog path and the
 * JSON body. The lambda it hands to writes rebuilds the request with the key it receives and sends
 * it through api. Send goes through writes.accept, resend through writes.direct with an id it
 * already has, and every other operation through writes.command. The topicId reaches only send,
 * resend and pinned requests.
 */
package life.lifeos.core.telegram

import java.time.Instant

import kotlinx.serialization.encodeToString

import life.lifeos.core.contracts.contractJson
import life.lifeos.core.contracts.DeleteTelegramMessages
import life.lifeos.core.contracts.EditTelegramMessage
import life.lifeos.core.contracts.ForwardTelegramMessages
import life.lifeos.core.contracts.PinTelegramMessage
import life.lifeos.core.contracts.ReactTelegramMessage
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.SaveTelegramMessages
import life.lifeos.core.contracts.ScheduleTelegramMessage
import life.lifeos.core.contracts.ScheduledTelegramMessages
import life.lifeos.core.contracts.SendTelegramMessage
import life.lifeos.core.contracts.TelegramAttachment
import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramChatActionInput
import life.lifeos.core.contracts.TelegramCommandState
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContextRequest
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramPinnedRequest

/**
 * The constructor is internal, so instances come from within this module. A null topicId means no
 * topic is set on the requests that carry one.
 */
class TelegramChat internal constructor(
    private val api: TelegramMessagesApi,
    private val writes: TelegramWrites,
    val peer: TelegramPeer.Account,
    private val profiles: TelegramProfiles,
    private val topicId: Long? = null,
) {
    /**
     * The dialog path that starts every intent description. Edit, react and pin append
     * "/messageId" to it.
     */
    private val target = api.account.path("/dialogs/${peer.key}")

    suspend fun send(
        text: String,
        replyTo: Long? = null,
        attachments: List<TelegramAttachment>? = null,
        replyToPeer: String? = null,
    ): TelegramWrite<TelegramOutgoing> {
        // Empty attachment lists become null, so [] and null build the same request. replyToPeer
        // is kept only alongside replyTo: replyTo = null with replyToPeer = "x" sends no
        // replyToPeer.
        val body = { key: String ->
            SendTelegramMessage(
                attachments = attachments?.takeIf { it.isNotEmpty() },
                clientRequestId = key,
                replyTo = replyTo,
                replyToPeer = replyToPeer?.takeIf { replyTo != null },
                text = text,
                topicId = topicId?.toDouble(),
            )
        }
        // The intent text uses the blank-key body, so it does not depend on the request id. Only
        // the lambda builds the request that is actually sent.
        return writes.accept(
            TelegramIntent("send", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.send(peer, request) } }
    }

    // Sends an outgoing message again under its original client request id.
    suspend fun resend(outgoing: TelegramOutgoing) = writes.direct("resend") {
        // No intent is built here. Only text, replyTo and attachments come from outgoing, while
        // topicId comes from this chat, so resending through a chat with another topicId changes
        // the topic.
        api.send(peer, SendTelegramMessage(
            attachments = outgoing.attachments.takeIf { it.isNotEmpty() },
            clientRequestId = outgoing.clientRequestId,
            replyTo = outgoing.replyTo,
            text = outgoing.text,
            topicId = topicId?.toDouble(),
        ))
    }

    suspend fun edit(
        messageId: Long,
        text: String,
    ): TelegramWrite<TelegramCommandStatus> {
        // The message id goes into the intent path and the api call, not into the body.
        val body = { key: String -> EditTelegramMessage(clientRequestId = key, text = text) }
        return writes.command(
            TelegramIntent(
                "edit",
                "$target/$messageId ${contractJson.encodeToString(body(""))}",
            ),
        ) { body(it).let { request -> api.edit(peer, messageId, request) } }
    }

    /**
     * Message ids are sent as Long here, while save and the scheduled operations convert theirs to
     * Double.
     */
    suspend fun delete(
        messageIds: List<Long>,
        everyone: Boolean,
    ): TelegramWrite<TelegramCommandStatus> {
        // With everyone true, the message goes for every member, not only this account.
        val body = { key: String ->
            DeleteTelegramMessages(
                everyone = everyone,
                clientRequestId = key,
                messageIds = messageIds,
            )
        }
        // A single request covers every id in messageIds.
        return writes.command(
            TelegramIntent("delete", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.delete(peer, request) } }
    }

    /**
     * The source chat is this peer, passed to api.forward. The destination appears only as to.key
     * inside the body.
     */
    suspend fun forward(
        messageIds: List<Long>,
        to: TelegramPeer.Account,
    ): TelegramWrite<TelegramCommandStatus> {
        val body = { key: String ->
            ForwardTelegramMessages(
                clientRequestId = key,
                messageIds = messageIds,
                to = to.key,
            )
        }
        return writes.command(
            TelegramIntent("forward", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.forward(peer, request) } }
    }

    // The request key stays held while the command's receipt state is uncertain.
    suspend fun save(messageIds: List<Long>): TelegramWrite<TelegramCommandStatus> {
        // Ids are converted to Double for the contract, so 42L is sent as 42.0.
        val body = { key: String ->
            SaveTelegramMessages(clientRequestId = key, messageIds = messageIds.map { it.toDouble() })
        }
        // Save is the only operation here that passes a key hold to writes.command. The others use
        // whatever writes applies by default.
        val exactlyOnce = TelegramKeyHold.whileUnclear<TelegramCommandStatus> { it.state == TelegramCommandState.Uncertain }
        return writes.command(
            TelegramIntent("save", "$target ${contractJson.encodeToString(body(""))}"),
            exactlyOnce,
        ) { body(it).let { request -> api.save(peer, request) } }
    }

    suspend fun react(
        messageId: Long,
        emoji: String?,
    ): TelegramWrite<TelegramCommandStatus> {
        // The emoji is passed through unchanged, null included.
        val body = { key: String -> ReactTelegramMessage(clientRequestId = key, emoji = emoji) }
        return writes.command(
            TelegramIntent(
                "react",
                "$target/$messageId ${contractJson.encodeToString(body(""))}",
            ),
        ) { body(it).let { request -> api.react(peer, messageId, request) } }
    }

    /**
     * Pinning and unpinning share one call, chosen by the pinned flag.
     */
    suspend fun pin(
        messageId: Long,
        pinned: Boolean,
    ): TelegramWrite<TelegramCommandStatus> {
        val body = { key: String -> PinTelegramMessage(clientRequestId = key, pinned = pinned) }
        return writes.command(
            TelegramIntent(
                "pin",
                "$target/$messageId ${contractJson.encodeToString(body(""))}",
            ),
        ) { body(it).let { request -> api.pin(peer, messageId, request) } }
    }

    // Requests the chat's pinned messages, scoped to the topic when there is one.
    suspend fun pinned(): TelegramWrite<TelegramCommandStatus> {
        // The arguments are positional: the request key first, then the topic as Double, or null
        // when no topic is set.
        val body = { key: String -> TelegramPinnedRequest(key, topicId?.toDouble()) }
        return writes.command(
            TelegramIntent("pinned", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.pinned(peer, request) } }
    }

    // Schedules a message to be sent at sendAt.
    suspend fun schedule(
        text: String,
        sendAt: Instant,
        replyTo: Long? = null,
    ): TelegramWrite<TelegramCommandStatus> {
        // replyTo becomes a Double only when it is present. sendAt is converted through
        // TelegramSendAt.of before encoding, so the body carries that form rather than the
        // Instant.
        val body = { key: String ->
            ScheduleTelegramMessage(
                clientRequestId = key,
                replyTo = replyTo?.toDouble(),
                sendAt = TelegramSendAt.of(sendAt),
                text = text,
            )
        }
        // The encoded sendAt becomes part of the intent text, so different times give different
        // descriptions.
        return writes.command(
            TelegramIntent("schedule", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.schedule(peer, request) } }
    }

    /**
     * The lookup body holds only the key, so it is built inline twice: blank for the description
     * and keyed for the call. The description is the same on every call.
     */
    suspend fun scheduled(): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent(
                "scheduled",
                "$target ${contractJson.encodeToString(TelegramLookupRequest(""))}",
            ),
        ) { TelegramLookupRequest(it).let { request -> api.scheduled(peer, request) } }

    /**
     * Uses the same body type as deleteScheduled. The two differ only in intent name and api
     * endpoint.
     */
    suspend fun sendScheduledNow(messageIds: List<Long>): TelegramWrite<TelegramCommandStatus> {
        val body = { key: String ->
            ScheduledTelegramMessages(
                clientRequestId = key,
                messageIds = messageIds.map { it.toDouble() },
            )
        }
        return writes.command(
            TelegramIntent("scheduled_send_now", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.sendScheduledNow(peer, request) } }
    }

    /**
     * Uses the same ids-to-Double conversion as sendScheduledNow.
     */
    suspend fun deleteScheduled(messageIds: List<Long>): TelegramWrite<TelegramCommandStatus> {
        val body = { key: String ->
            ScheduledTelegramMessages(
                clientRequestId = key,
                messageIds = messageIds.map { it.toDouble() },
            )
        }
        return writes.command(
            TelegramIntent("scheduled_delete", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.deleteScheduled(peer, request) } }
    }

    // Performs a chat action with an optional mute duration.
    suspend fun act(
        action: TelegramChatAction,
        duration: RoomMuteDuration? = null,
    ): TelegramWrite<TelegramCommandStatus> = act(action, ChatActionChoice(duration))

    // Performs a chat action; the request is built by TelegramChatMute from the choice.
    suspend fun act(
        action: TelegramChatAction,
        choice: ChatActionChoice,
    ): TelegramWrite<TelegramCommandStatus> {
        // The body comes from TelegramChatMute.request, and the serializer is named explicitly, so
        // the description is encoded as TelegramChatActionInput.
        val body = { key: String -> TelegramChatMute.request(action, key, choice) }
        return writes.command(
            TelegramIntent(
                "chat",
                "$target ${contractJson.encodeToString(
                    TelegramChatActionInput.serializer(),
                    body(""),
                )}",
            ),
        ) { body(it).let { request -> api.chatAction(peer, request) } }
    }

    // Requests the peer's profile and hands the result to the profile store.
    suspend fun profile(): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent(
                "profile",
                "$target ${contractJson.encodeToString(TelegramLookupRequest(""))}",
            ),
        ) { TelegramLookupRequest(it).let { request -> api.profile(peer, request) } }
            .also { profiles.read(peer, it) }

    /**
     * The message id goes inside the JSON body, not the intent path, unlike edit, react and pin.
     * It stays a Long.
     */
    suspend fun context(messageId: Long): TelegramWrite<TelegramCommandStatus> {
        val body = { key: String ->
            TelegramContextRequest(
                messageId = messageId,
                clientRequestId = key,
            )
        }
        // The description, the endpoint and this chat's peer are the only inputs besides the body.
        return writes.command(
            TelegramIntent("context", "$target ${contractJson.encodeToString(body(""))}"),
        ) { body(it).let { request -> api.context(peer, request) } }
    }
}
