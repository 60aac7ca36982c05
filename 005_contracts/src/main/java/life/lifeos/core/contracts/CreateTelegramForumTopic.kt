/*
 * Serializable request to create a forum topic; the icon fields may be left out and then decode as
 * null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * iconColor is encoded and decoded through TelegramTopicColorSerializer.
 */
@Serializable
data class CreateTelegramForumTopic(
    val clientRequestId: String,
    @Serializable(with = TelegramTopicColorSerializer::class)
    val iconColor: TelegramTopicColor? = null,
    val iconEmojiId: String? = null,
    val title: String,
)
