/*
 * Queues forum-topic create, edit and delete commands for one account peer through TelegramWrites,
 * tagging each with a TelegramIntent that holds an action name and a target under
 * root/dialogs/<peer key>/topics. The intent text appends the JSON request body built without the
 * key. The lambda given to writes.command builds the same body again with the key it receives and
 * sends it through TelegramTopicsApi.
 */
package life.lifeos.core.telegram

import kotlinx.serialization.encodeToString
import life.lifeos.core.contracts.CreateTelegramForumTopic
import life.lifeos.core.contracts.EditTelegramForumTopic
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.TelegramTopicColor
import life.lifeos.core.contracts.contractJson

class TelegramTopicManage(
    private val api: TelegramTopicsApi,
    private val writes: TelegramWrites,
    val peer: TelegramPeer.Account,
    root: String,
) {
    /**
     * This is the base of every intent target, and edit and delete append /<topicId>; for example,
     * root "r" and peer key "p" give "r/dialogs/p/topics".
     */
    private val target = "$root/dialogs/${peer.key}/topics"

    // The intent target carries the request body encoded with an empty key.
    suspend fun create(
        title: String,
        color: TelegramTopicColor? = null,
    ): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent(
                "topic_create",
                "$target ${contractJson.encodeToString<CreateTelegramForumTopic>(createTopicRequest(color, title, ""))}",
            ),
        ) { key ->
            api.create(peer, createTopicRequest(color, title, key))
        }

    /**
     * change.body runs twice, once for the intent text and once with the key inside the lambda, so
     * the logged body matches the sent one only when body depends on nothing but change and the
     * key.
     */
    suspend fun edit(
        topicId: Long,
        change: TelegramTopicChange,
    ): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent(
                "topic_edit",
                "$target/$topicId ${contractJson.encodeToString<EditTelegramForumTopic>(change.body(""))}",
            ),
        ) { key ->
            api.edit(peer, topicId, change.body(key))
        }

    /**
     * Delete sends only a lookup request carrying the key, because the topic id travels in the
     * target and the API path.
     */
    suspend fun delete(topicId: Long): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent(
                "topic_delete",
                "$target/$topicId ${contractJson.encodeToString<TelegramLookupRequest>(TelegramLookupRequest(""))}",
            ),
        ) { key ->
            api.delete(peer, topicId, TelegramLookupRequest(key))
        }

    companion object {
        const val GENERAL: Long = 1L
    }

    /**
     * The title is trimmed in both the intent copy and the sent copy, so "  Ideas " becomes
     * "Ideas" in each, and a null color passes through unchanged.
     */
    private fun createTopicRequest(
        color: TelegramTopicColor?,
        title: String,
        key: String,
    ): CreateTelegramForumTopic =
        CreateTelegramForumTopic(
            clientRequestId = key,
            iconColor = color,
            title = title.trim(),
        )
}
