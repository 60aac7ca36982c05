package life.lifeos.feature.telegram.newchat

/**
 * What a typed contact address is: a phone, or a Telegram username (or link).
 *
 * Decided by syntax alone, offline; whether such a user exists is not decided here.
 */
sealed interface ChatAddress {
    /** An address to import as a phone contact. */
    data class Phone(val phone: String) : ChatAddress

    /** A Telegram `@username` (with or without the sign, or as a `t.me` link). */
    data class Username(val username: String) : ChatAddress

    companion object {
        /** Whether [text], trimmed, looks like a phone number. */
        fun isPhone(text: String): Boolean = PHONE.matches(text.trim())

        /**
         * Classifies [text] by syntax alone, or `null` for something that is neither kind of
         * address.
         *
         * A phone keeps the plus sign and digits the user typed. A username strips a leading
         * `t.me/` link and `@` and is checked against the username grammar: 4–32 characters,
         * a letter first.
         */
        fun of(text: String): ChatAddress? {
            val typed = text.trim()
            // Tested before any link stripping, so "t.me/12345678" is never a phone; its remainder
            // fails the username grammar, giving null.
            if (PHONE.matches(typed)) return Phone(typed)
            val username = typed
                .replace(LINK, "")
                .removePrefix("@")
            // The link goes before "@", so "t.me/@abcd" gives "abcd"; "@abc" gives null, having
            // three characters.
            return username.takeIf { USERNAME.matches(it) }?.let(::Username)
        }

        // An optional plus sign, then 7 to 24 digits, spaces, brackets and dashes, starting and
        // ending with a digit.
        private val PHONE = Regex("^\\+?[0-9][0-9 ()-]{5,22}[0-9]$")

        // 4–32 characters, ascii letters, digits and underscores, starting with a letter.
        private val USERNAME = Regex("^[A-Za-z][A-Za-z0-9_]{3,31}$")

        private val LINK = Regex("^(?:https?://)?(?:t\\.me|telegram\\.me)/", RegexOption.IGNORE_CASE)
    }
}
