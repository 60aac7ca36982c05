/*
 * Turns a navigation Route into an app address string, or null when the route has no address.
 * Parameterless routes come from a fixed table. Routes that carry an ID build a path, which is
 * kept only if AppAddressRules.allowed accepts it. Settings sections go through their own mapping,
 * which renames some sections and falls back to the bare settings page.
 */
package life.lifeos.core.navigation

object ScreenAddress {
    /**
     * Keys are data objects compared by equality, so only parameterless routes can match here.
     * ProfileRoute and OrganizationsRoute open settings through a query string instead of their
     * own path.
     */
    private val pages: Map<Route, String> =
        mapOf(
            SettingsRoute to "/settings",
            ProfileRoute to "/settings?section=profile",
            OrganizationsRoute to "/settings?tab=organizations",
            TasksRoute to "/tasks",
            StudioRoute to "/studio",
            ScenariosRoute to "/scenarios",
            CapabilitiesRoute to "/capabilities",
            AgentsRoute to "/agents",
            ContactsRoute to "/contacts",
            SkillsRoute to "/skills",
            NotificationsRoute to "/notifications",
            MaterialsRoute to "/files",
        )

    /**
     * A null route asks for the root address of the given source, and source is ignored in every
     * other branch. ID paths are returned only if AppAddressRules.allowed accepts the whole
     * string, otherwise null. Both Telegram route types share /telegram/<peer>. Routes matched
     * nowhere above and absent from pages, such as TaskRoute or SitesRoute, give null.
     */
    fun of(route: Route?, source: String): String? =
        when (route) {
            null -> AppAddress.sourceRoot(source)
            is ConversationRoute -> "/chats/${route.roomId}".takeIf(AppAddressRules::allowed)
            is ConnectorRoute -> "/connectors/${route.serviceId}".takeIf(AppAddressRules::allowed)
            is TelegramChatRoute -> "/telegram/${route.peer}".takeIf(AppAddressRules::allowed)
            is TelegramTopicsRoute -> "/telegram/${route.peer}".takeIf(AppAddressRules::allowed)
            is SettingsSectionRoute -> section(route.section)
            is AgentIntegrationRoute -> section(SettingsSection.Hermes)
            else -> pages[route]
        }

    /**
     * Always returns an address. A section outside the special cases appears only if
     * AppAddressRules.sections contains its rawValue. For example, Hermes gives
     * /settings?section=hermes when listed and plain /settings otherwise.
     */
    private fun section(section: SettingsSection): String =
        when (section) {
            // These two use a different section name from their rawValue, and Subscription and
            // Invitations use the tab parameter instead.
            SettingsSection.Sessions -> "/settings?section=devices"
            SettingsSection.Privacy -> "/settings?section=presence"
            SettingsSection.Subscription,
            SettingsSection.Invitations,
            -> "/settings?tab=${section.rawValue}"
            else ->
                section.rawValue
                    .takeIf(AppAddressRules.sections::contains)
                    ?.let { "/settings?section=$it" } ?: "/settings"
        }
}
