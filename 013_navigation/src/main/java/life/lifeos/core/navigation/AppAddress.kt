package life.lifeos.core.navigation

/**
 * A browsable, shareable address inside LifeOS — one canonical string, one
 * parser for it.
 */
sealed interface AppAddress {
    /** The internal path — the identity. */
    val path: String

    /** A page inside the app. */
    data class Screen(override val path: String) : AppAddress

    /**
     * A messenger page. [source] is a machine key (`telegram`/`mail`/`lifeos`);
     * [account] scopes the list to one account and is `null` for the combined view.
     */
    data class Source(
        override val path: String,
        val source: String,
        val account: String? = null,
    ) : AppAddress

    /** The hub lists; [tools] tells `/tools` from `/menu`. */
    data class Menu(override val path: String, val tools: Boolean) : AppAddress

    companion object {
        const val LIFEOS = "lifeos"

        const val TELEGRAM = "telegram"
        const val MAIL = "mail"
        const val WHATSAPP = "whatsapp"

        private const val ROOT = "/"
        const val MENU = "/menu"
        const val TOOLS = "/tools"

        /** The WhatsApp page — a plain [Screen], not a [Source]. */
        const val WHATSAPP_PATH = "/connectors/whatsapp"

        /**
         * Parse [path] into an address. Returns `null` for anything
         * [AppAddressRules] does not allow.
         */
        fun parse(path: String): AppAddress? {
            // Anything the rules reject never reaches the branches below, so a `/mail/` path
            // reaching them always carries a lowercase UUID after the prefix.
            if (!AppAddressRules.allowed(path)) return null
            return when {
                // The root path is the LifeOS messenger page, not a plain screen.
                path == ROOT -> Source(path, LIFEOS)
                path == "/$TELEGRAM" -> Source(path, TELEGRAM)
                path == "/$MAIL" -> Source(path, MAIL)
                // The account is the whole remainder after `/mail/`, so for `/mail/{uuid}` it is
                // that UUID.
                path.startsWith("/$MAIL/") -> Source(path, MAIL, account = path.removePrefix("/$MAIL/"))
                path == MENU -> Menu(path, tools = false)
                path == TOOLS -> Menu(path, tools = true)
                else -> Screen(path)
            }
        }

        /** A source key → its page address; WhatsApp maps to its screen, unknown
         *  keys to `null`. */
        fun ofSource(source: String): AppAddress? = when (source) {
            TELEGRAM, MAIL -> Source("/$source", source)
            LIFEOS -> Source(ROOT, LIFEOS)
            // WhatsApp gets a [Screen], so [sourceRoot] returns `null` for it.
            WHATSAPP -> Screen(WHATSAPP_PATH)
            else -> null
        }

        /** The root path of a messenger [source] key, or `null` when it has no
         *  [Source] page. */
        fun sourceRoot(source: String): String? = (ofSource(source) as? Source)?.path
    }
}
