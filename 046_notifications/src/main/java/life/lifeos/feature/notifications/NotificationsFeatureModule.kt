package life.lifeos.feature.notifications

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.navigation.NotificationsRoute
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.notifications.ui.NotificationsScreen

/// The Notifications feature module: its services, the modal route, the deep
/// link, and the `bell` menu entry are all declared here.
object NotificationsFeatureModule : FeatureModule {
    override val name = "Notifications"

    override fun register(registrar: FeatureRegistrar) {
        // One services instance is built at registration and shared by every screen this route
        // creates.
        val services = AppNotificationsServices(registrar.services)
        // The route and the deep link are registered under the same module name.
        registrar.route<NotificationsRoute>(name, ModalWidth.M) { route ->
            NotificationsScreen(route, services)
        }
        // The notifications page is static, so its fixed link segment
        // derives verbatim from the Route.
        registrar.deepLink(name, PageLink("notifications", NotificationsRoute))
        // The key "notifications" matches the deep link segment. The order value places the bell
        // among the other Primary entries.
        registrar.menuEntry(
            MenuEntry(
                id = "notifications",
                group = MenuGroup.Primary,
                order = NOTIFICATIONS_ORDER,
                icon = IconName.BELL,
                titleKey = StringKeys.settingsNotificationsTitle,
                route = NotificationsRoute,
                presentation = SectionPresentation.Modal
            )
        )
    }

    /**
     * Only compared with the order values of other menu entries.
     */
    private const val NOTIFICATIONS_ORDER = 30
}
