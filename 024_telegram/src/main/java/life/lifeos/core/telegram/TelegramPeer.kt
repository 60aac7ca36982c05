/*
 * Turns Telegram conversations into string keys and back. An Account key joins its space prefix
 * and id, and a Bot key joins its bot and chat ids. The address adds a "telegram-" prefix, which
 * fromAddress strips before parsing.
 */
package life.lifeos.core.telegram

// A Telegram conversation: either one the account reads directly, or a bot's chat.
sealed interface TelegramPeer {
    val key: String
    val address: String get() = "telegram-$key"

    data class Account(val space: Space, val id: String) : TelegramPeer {
        override val key get() = "${space.prefix}-$id"
    }

    data class Bot(val botId: String, val chatId: String) : TelegramPeer {
        override val key get() = "bot-$botId-$chatId"
    }

    enum class Space(val prefix: String) { User("user"), Chat("chat"), Channel("channel") }

    companion object {
        /**
         * Tries the account pattern first: "chat-42" gives Account(Chat, "42"), "bot-7-9" gives
         * Bot("7", "9"), and "user-042" or anything else unmatched gives null.
         */
        fun parse(key: String): TelegramPeer? {
            ACCOUNT.matchEntire(key)?.let { match ->
                val space = Space.entries.first { it.prefix == match.groupValues[1] }
                return Account(space, match.groupValues[2])
            }
            return BOT.matchEntire(key)?.let { match ->
                Bot(match.groupValues[1], match.groupValues[2])
            }
        }

        fun fromAddress(address: String): TelegramPeer? =
            if (address.startsWith("telegram-")) parse(address.removePrefix("telegram-")) else null

        // Ids are positive decimals without a leading zero.
        private val ACCOUNT = Regex("""^(user|chat|channel)-([1-9][0-9]{0,19})$""")

        private val BOT = Regex("""^bot-([1-9][0-9]{0,19})-([1-9][0-9]{0,19})$""")
    }
}
