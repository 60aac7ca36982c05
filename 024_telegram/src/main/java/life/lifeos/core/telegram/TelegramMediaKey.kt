package life.lifeos.core.telegram

/** Validated grammar for the bridge's opaque private media tokens. */
sealed interface TelegramMediaKey {
    /** Token string for this key. */
    val raw: String

    /** Which piece of a message's media a token addresses. */
    enum class Part(val raw: String) {
        Thumb("thumb"),
        File("file"),
        Link("link"),
    }

    /** Telegram photo scoped to one account peer. */
    data class Photo(
        val peer: TelegramPeer.Account,
        val photoId: String,
    ) : TelegramMediaKey {
        override val raw: String
            get() = "p.${peer.key}.$photoId"
    }

    /** Message-scoped attachment, thumbnail, or link. */
    data class Message(
        val peer: TelegramPeer.Account,
        val messageId: Long,
        val part: Part,
    ) : TelegramMediaKey {
        override val raw: String
            get() = "m.${peer.key}.$messageId.${part.raw}"
    }

    /** Telegram custom emoji; its token has no account segment. */
    data class Emoji(val emojiId: String) : TelegramMediaKey {
        override val raw: String
            get() = "e.$emojiId"
    }

    companion object {
        private const val PEER = "((?:user|chat|channel)-[1-9][0-9]{0,19})"

        private val MESSAGE = Regex("""^m\.$PEER\.([1-9][0-9]{0,9})\.(thumb|file|link)$""")
        /**
         * Photo ids may be signed and up to 20 digits, which can exceed Long's 19-digit range, so
         * they stay strings.
         */
        private val PHOTO = Regex("""^p\.$PEER\.(-?[0-9]{1,20})$""")
        private val EMOJI = Regex("""^e\.([1-9][0-9]{0,19})$""")
        private const val MAX_MESSAGE_ID = 2_147_483_647L

        /**
         * Parses a known token shape without inventing a fallback namespace.
         *
         * Returns null when no shape matches or the message id is out of range.
         */
        fun parse(raw: String): TelegramMediaKey? {
            MESSAGE.matchEntire(raw)?.let { match ->
                val (peer, messageId, part) = match.destructured
                val numericId = messageId.toLong()
                // The pattern admits ten digits, up to 9,999,999,999, so ids above Int's maximum
                // of 2,147,483,647 are rejected here rather than by the regex.
                if (numericId > MAX_MESSAGE_ID) return null
                // This first call cannot fail because the regex admits only the three Part raw
                // values.
                return Message(peer.account(), numericId, Part.entries.first { it.raw == part })
            }
            EMOJI.matchEntire(raw)?.let { match ->
                return Emoji(match.groupValues[1])
            }
            PHOTO.matchEntire(raw)?.let { match ->
                val (peer, photoId) = match.destructured
                return Photo(peer.account(), photoId)
            }
            return null
        }

        /**
         * PEER only admits user-, chat- and channel- forms, and the cast relies on those parsing
         * as an Account.
         */
        private fun String.account(): TelegramPeer.Account =
            TelegramPeer.parse(this) as TelegramPeer.Account
    }
}
