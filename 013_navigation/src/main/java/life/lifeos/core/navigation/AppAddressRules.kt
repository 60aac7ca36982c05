/*
 * Checks an internal path before AppAddress.parse builds an address from it: fixed page paths,
 * regex-shaped ids for chats, connectors, Telegram and mail, and one query parameter allowed only
 * on /settings. allowed splits off the query and routes /settings to settingsAllowed, which checks
 * the value against sections or tabs.
 */
package life.lifeos.core.navigation

/**
 * The `lifeos://` address grammar: the paths [AppAddress.parse] accepts.
 */
internal object AppAddressRules {
    /** Settings sections accepted in `section=`. */
    val sections: Set<String> = setOf(
        "profile", "messengers", "hermes", "devices", "presence",
        "read-receipts", "message-preview", "delivery", "knowledge",
        "secrets", "notifications", "voice-mode", "muted-rooms",
        "appearance", "language", "timezone", "password", "session",
        "deletion", "storage",
    )

    /** Settings tabs accepted in `tab=`. */
    val tabs: Set<String> = setOf("personal", "subscription", "organizations", "invitations")

    /** Every fixed page path. */
    val pages: Set<String> = setOf(
        "/", "/tasks", "/studio", "/scenarios", "/capabilities", "/agents",
        "/contacts", "/skills", "/telegram", "/mail", "/settings",
        "/notifications", "/files", "/tools", "/menu",
    )

    /** `/connectors/{id}` for one machine key. */
    private val connector = Regex("^/connectors/[a-z0-9][a-z0-9_-]{0,63}$")

    /** `/chats/{id}`. */
    private val chat = Regex("^/chats/[A-Za-z0-9-]{1,64}$")

    /** `/telegram` or `/telegram/<kind>-<id>`. */
    private val telegram =
        Regex("^/telegram(?:/(?:user|chat|channel)-[1-9][0-9]{0,19})?$")

    /** `/mail` or `/mail/{uuid}`. */
    private val mail =
        Regex("^/mail(?:/[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})?$")

    /**
     * Exactly one key=value pair; the value pattern only bounds its shape, and the sets below
     * decide membership.
     */
    private val settingsQuery = Regex("^(section|tab)=([a-z-]{1,32})$")

    /** True when [path] names an allowed page. */
    fun allowed(path: String): Boolean {
        // Rejects paths without a leading slash, any path starting with "//", and any fragment.
        if (!path.startsWith("/") || path.startsWith("//") || '#' in path) return false
        // More than one "?" yields three or more parts, so "/settings?tab=personal?x" is rejected.
        val parts = path.split("?")
        if (parts.size > 2) return false
        val pathname = parts[0]
        val query = parts.getOrElse(1) { "" }
        // An empty query here means plain "/settings", which is accepted.
        if (pathname == "/settings") return settingsAllowed(query)
        if (query.isNotEmpty()) return false
        return pathname in pages ||
            chat.matches(pathname) ||
            connector.matches(pathname) ||
            telegram.matches(pathname) ||
            mail.matches(pathname)
    }

    private fun settingsAllowed(query: String): Boolean {
        if (query.isEmpty()) return true
        val match = settingsQuery.matchEntire(query) ?: return false
        val (kind, id) = match.destructured
        // The regex limits kind to section or tab, so "section=storage" passes but "tab=storage"
        // does not.
        return if (kind == "section") id in sections else id in tabs
    }
}
