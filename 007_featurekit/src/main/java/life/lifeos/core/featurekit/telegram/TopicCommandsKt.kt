@file:JvmName("TopicCommandsKt")

package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramTopicColor

/** The topic colors offered for picking. */
val TOPIC_COLORS: List<TelegramTopicColor> = TelegramTopicColor.known
