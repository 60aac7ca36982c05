package life.lifeos.feature.settings

import java.net.URI
import java.net.URLDecoder
import life.lifeos.core.navigation.AgentIntegrationRoute
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.feature.settings.overview.AdministrationTab

/**
 * Resolves settings deep links (URLs whose last host/path segment is
 * `settings`) to a [Route] from their `section`, `tab` and `integration`
 * query parameters. Unknown sections or tabs fall back to the Settings
 * overview.
 */
object SettingsDeepLink {
    private const val PROFILE = "profile"

    fun route(url: URI): Route? {
        val query = settingsQuery(url) ?: return null
        // When a key repeats, its first value wins.
        val section = query.firstOrNull { it.first == "section" }?.second
        val tab = query.firstOrNull { it.first == "tab" }?.second
        // An agent integration id comes from its own query parameter.
        integration(section, query)?.let { return it }
        // The tab is consulted only when the section resolves nothing, so
        // `section=presence&tab=profile` opens Privacy.
        return target(section) ?: target(tab) ?: SettingsRoute
    }

    /**
     * Whether a `…://settings?section=<id>` link names a settings section
     * listed in [sectionsWithoutScreen] and carries no `tab` that resolves
     * to a target of its own. Links that are not settings links, have no
     * section, or name any other section return false.
     */
    fun lacksScreen(url: URI): Boolean {
        val query = settingsQuery(url) ?: return false
        val section = query.firstOrNull { it.first == "section" }?.second ?: return false
        if (section !in sectionsWithoutScreen) return false
        // A tab that resolves to a target takes precedence over the section.
        return target(query.firstOrNull { it.first == "tab" }?.second) == null
    }

    val sectionsWithoutScreen = setOf("knowledge")

    /**
     * Parses the query of a `…://settings` link, or returns null when the
     * URL is not a Settings link at all. The host counts as the first path
     * segment, so `settings` may appear either as the host or as the last
     * path segment.
     */
    private fun settingsQuery(url: URI): List<Pair<String, String>>? {
        val segments = (url.path ?: "").split('/').filter { it.isNotEmpty() }
        val path = url.host?.let { listOf(it) + segments } ?: segments
        if (path.lastOrNull() != "settings") return null

        // The raw query is split before decoding, so an encoded `&` or `=` inside a value does not
        // break pairs. A pair without `=` gets an empty value.
        return (url.rawQuery ?: "")
            .split('&')
            .filter { it.isNotEmpty() }
            .map { pair ->
                decode(pair.substringBefore('=')) to decode(pair.substringAfter('=', ""))
            }
    }

    /**
     * Builds the Agents (hermes) route for a concrete integration id.
     * Requires `section=` to be the Hermes section's raw value and the
     * integration id to be non-blank and a direct route segment (no
     * further `/`). Any other value returns null so the caller falls back
     * to the next section/tab target and ultimately the [SettingsRoute]
     * default.
     */
    private fun integration(section: String?, query: List<Pair<String, String>>): Route? {
        if (section != SettingsSection.Hermes.rawValue) return null
        val id = query.firstOrNull { it.first == "integration" }?.second ?: return null
        // The id is already decoded, so an encoded slash (%2F) is rejected too.
        if (id.isBlank() || '/' in id) return null
        return AgentIntegrationRoute(id)
    }

    private val aliases = mapOf(
        "devices" to SettingsSection.Sessions,
        "session" to SettingsSection.Sessions,
        "presence" to SettingsSection.Privacy,
        "read-receipts" to SettingsSection.Privacy,
        "message-preview" to SettingsSection.Privacy,
    )

    private fun target(raw: String?): Route? {
        // Aliases first, then section ids (Licenses excluded), then
        // administration tabs, then the profile.
        aliases[raw]?.let { return SettingsSectionRoute(it) }
        SettingsSection.entries
            .firstOrNull { it.rawValue == raw && it != SettingsSection.Licenses }
            ?.let { return SettingsSectionRoute(it) }
        AdministrationTab.all.firstOrNull { it.id == raw }?.route?.let { return it }
        if (raw == PROFILE) return ProfileRoute
        return null
    }

    /**
     * Decoding also turns `+` into a space. A malformed escape such as `%zz` throws
     * IllegalArgumentException out of route and lacksScreen.
     */
    private fun decode(value: String): String =
        URLDecoder.decode(value, "UTF-8")
}
