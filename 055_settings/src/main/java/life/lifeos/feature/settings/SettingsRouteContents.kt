/*
 * Maps each settings navigation route type to the composable that renders it: the settings
 * overview, the profile, a single settings section and an agent integration. The navigation layer
 * calls these lambdas with the route it resolved, and each one hands that route on to its screen,
 * so the route types are the only input these screens get from navigation.
 */
package life.lifeos.feature.settings

import androidx.compose.runtime.Composable
import life.lifeos.core.navigation.AgentIntegrationRoute
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.feature.settings.hermes.HermesScreen
import life.lifeos.feature.settings.overview.SettingsScreen
import life.lifeos.feature.settings.overview.SettingsSectionScreen
import life.lifeos.feature.settings.profile.ProfileScreen

/**
 * Compose entry lambdas for the settings feature's navigation routes.
 */
internal object SettingsRouteContents {
    /**
     * Each entry is created once and held in a val, so every navigation to a route reuses the same
     * lambda instance.
     */
    internal val settingsEntry: @Composable (SettingsRoute) -> Unit =
        { route -> SettingsScreen(route) }

    internal val profileEntry: @Composable (ProfileRoute) -> Unit =
        { route -> ProfileScreen(route) }

    internal val settingsSectionEntry: @Composable (SettingsSectionRoute) -> Unit =
        { route -> SettingsSectionScreen(route) }

    /**
     * HermesScreen receives only the integration id, so no other field of the route reaches the
     * screen.
     */
    internal val agentIntegrationEntry: @Composable (AgentIntegrationRoute) -> Unit =
        { route -> HermesScreen(route.integrationId) }
}
