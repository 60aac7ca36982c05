/*
 * Serializable command result that reports a changed forum topic by its numeric id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes the kind even at its topic_manage default.
 */
@Serializable
data class TelegramForumTopicChanged(
  @SerialName("kind") @EncodeDefault val kind: String = "topic_manage",
  @SerialName("topicId") val topicId: Double,
) : TelegramCommandResult
