/*
 * Holds one serializable page of a Telegram dialog: its loaded, outgoing and sponsored message
 * lists, flags for older history and loading, and an optional source and forum topic.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only migratedFrom and topic have defaults, so decoding JSON that lacks any other key fails; the
 * three lists use TolerantListSerializer instead of the default list serializer.
 */
@Serializable
data class TelegramMessagePage(
    @SerialName("dialog")
    val dialog: TelegramDialog,
    @SerialName("hasOlder")
    val hasOlder: Boolean,
    @SerialName("loading")
    val loading: Boolean,
    @SerialName("messages")
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<TelegramMessage>,
    @SerialName("migratedFrom")
    val migratedFrom: String? = null,
    @SerialName("outgoing")
    @Serializable(with = TolerantListSerializer::class)
    val outgoing: List<TelegramOutgoing>,
    @SerialName("sponsored")
    @Serializable(with = TolerantListSerializer::class)
    val sponsored: List<TelegramSponsoredMessage>,
    @SerialName("topic")
    val topic: TelegramForumTopic? = null,
)
