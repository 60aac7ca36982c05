package life.lifeos.feature.telegram.newchat

/** An opened chat: its [peer] and a [skipped] count, 0 by default. */
data class OpenedChat(val peer: String, val skipped: Int = 0)
