package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Maps a service-message action to the string key of its line.
 */
object ServiceText {
    /** The key for [service] when it is a known action; null otherwise. */
    fun key(service: String?): StringKey? =
        when (service) {
            "topic_created" -> StringKeys.telegramMessageTopicCreated
            "topic_edited" -> StringKeys.telegramMessageTopicEdited
            else -> null
        }
}
