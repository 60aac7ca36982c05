@file:JvmName("ChatTimelineKt")

package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMessage

/** List key for a message; messages from a migrated chat get their own prefix. */
fun keyOf(message: TelegramMessage): String =
    if (message.migratedFrom != null) "o-${message.id}" else "m-${message.id}"
