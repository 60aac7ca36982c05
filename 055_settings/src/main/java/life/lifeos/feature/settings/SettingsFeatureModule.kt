package life.lifeos.feature.settings

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.navigation.AgentIntegrationRoute
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.artifact.PersonalSurfaces
import life.lifeos.feature.settings.hermes.HermesScreen
import life.lifeos.feature.settings.overview.SettingsScreen
import life.lifeos.feature.settings.overview.SettingsSectionScreen
import life.lifeos.feature.settings.profile.ProfileScreen

/**
 * Settings feature. Registers its own modal routes (settings overview,
 * profile, settings sections and agent integration), its deep link, the
 * personal setting surfaces and the single Settings menu entry.
 */
object SettingsFeatureModule : FeatureModule {
    /**
     * Passed as the owner of every route, the deep link and the missing-screen handler below, so
     * renaming it changes the owner key of all of them at once.
     */
    override val name: String = "Settings"

    override fun register(registrar: FeatureRegistrar) {
        // All four routes open as medium-width modal cards. The menu entry below targets
        // SettingsRoute with modal presentation, so this is the card that entry opens.
        registrar.route<SettingsRoute>(owner = name, card = ModalWidth.M) {
            SettingsScreen(it)
        }

        registrar.route<ProfileRoute>(owner = name, card = ModalWidth.M) {
            ProfileScreen(it)
        }

        registrar.route<SettingsSectionRoute>(owner = name, card = ModalWidth.M) {
            SettingsSectionScreen(it)
        }

        registrar.route<AgentIntegrationRoute>(owner = name, card = ModalWidth.M) {
            HermesScreen(it.integrationId)
        }

        // Maps the feature's deep-link URIs to routes (see [SettingsDeepLink]).
        registrar.deepLink(name, SettingsDeepLink::route)

        // Reports URIs for which no screen exists (see [SettingsDeepLink.lacksScreen]).
        registrar.screenMissing(name, SettingsDeepLink::lacksScreen)

        // Personal setting surfaces, resolved from the registrar's services.
        PersonalSurfaces.of(registrar.services).forEach { registrar.settingSurface(it) }

        // The Settings menu entry, opened as a modal.
        registrar.menuEntry(
            MenuEntry(
                "settings",
                MenuGroup.Settings,
                0,
                IconName.SETTINGS,
                StringKeys.navigationSettings,
                SettingsRoute,
                SectionPresentation.Modal,
            ),
        )
    }
}
