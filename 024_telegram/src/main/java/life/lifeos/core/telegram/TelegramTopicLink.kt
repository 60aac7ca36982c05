/*
 * Turns a pasted Telegram link into a topic and message reference, accepting only the private
 * `/c/` form and the public username form. The companion's regexes check the shape, and parse
 * builds a Private holding a channel peer or a Public holding the username, returning null for any
 * other input.
 */
package life.lifeos.core.telegram

import java.util.Locale

/** A link to a Telegram message inside a forum topic. */
sealed interface TelegramTopicLink {
    val topicId: Long
    val messageId: Long

    data class Private(
        val peer: TelegramPeer.Account,
        override val topicId: Long,
        override val messageId: Long,
    ) : TelegramTopicLink

    data class Public(
        val username: String,
        override val topicId: Long,
        override val messageId: Long,
    ) : TelegramTopicLink

    companion object {
        private const val LINK_LIMIT = 256
        /**
         * Allows 1 to 19 digits with no leading zero. Nineteen nines exceed Long.MAX_VALUE, so
         * numbers still checks the conversion.
         */
        private const val NUMBER = "([1-9][0-9]{0,18})"
        /**
         * Optional scheme and www, then t.me, telegram.me, t.dog or telegram.dog, in any letter
         * case.
         */
        private const val PREFIX = """^(?:https?://)?(?:www\.)?t(?:elegram)?\.(?:me|dog)/"""

        private val PRIVATE = Regex(
            "$PREFIX" + """c/$NUMBER/$NUMBER/$NUMBER/?(?:[?#].*)?$""",
            RegexOption.IGNORE_CASE,
        )

        private val PUBLIC = Regex(
            "$PREFIX" + """([A-Za-z][A-Za-z0-9_]{3,31})/$NUMBER/$NUMBER/?(?:[?#].*)?$""",
            RegexOption.IGNORE_CASE,
        )

        /**
         * These are checked in lower case, so "JoinChat" is rejected too.
         */
        private val RESERVED = setOf(
            "c",
            "s",
            "joinchat",
            "addstickers",
            "addemoji",
            "share",
            "proxy",
            "socks",
            "iv",
            "login",
            "boost",
        )

        /**
         * Only `/c/<channel>/<topic>/<message>` and public-channel
         * `/<name>/<topic>/<message>` are topic-message links. Single-number,
         * chooser, profile, and participant forms have no topic identity.
         */
        fun parse(link: String): TelegramTopicLink? {
            // The input is trimmed before the length check, so surrounding spaces do not count
            // toward the limit.
            val trimmed = link.trim().takeIf { it.length <= LINK_LIMIT } ?: return null
            PRIVATE.matchEntire(trimmed)?.let { match ->
                val channel = match.groupValues[1]
                // If the peer parser does not return an Account, the whole link is rejected.
                val peer = TelegramPeer.parse("channel-$channel") as? TelegramPeer.Account
                    ?: return null
                val (topic, message) = numbers(match.groupValues[2], match.groupValues[3])
                    ?: return null
                return Private(peer, topic, message)
            }
            // This is reached only when the private form did not match.
            val match = PUBLIC.matchEntire(trimmed) ?: return null
            val username = match.groupValues[1]
            if (username.lowercase(Locale.ROOT) in RESERVED) return null
            val (topic, message) = numbers(match.groupValues[2], match.groupValues[3])
                ?: return null
            return Public(username, topic, message)
        }

        private fun numbers(first: String, second: String): Pair<Long, Long>? {
            // For example, "9999999999999999999" passes the regex but overflows Long, so the
            // result is null.
            val topic = first.toLongOrNull() ?: return null
            val message = second.toLongOrNull() ?: return null
            return topic to message
        }
    }
}
