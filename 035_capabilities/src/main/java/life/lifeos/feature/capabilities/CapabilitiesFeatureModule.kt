package life.lifeos.feature.capabilities

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.MenuMetadata
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.navigation.CapabilitiesRoute
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.navigation.SitesRoute
import life.lifeos.core.strings.StringKeys

/** Registers the Capabilities routes, deep link and primary menu entry. */
public object CapabilitiesFeatureModule : FeatureModule {
    override val name: String = "Capabilities"

    override fun register(registrar: FeatureRegistrar) {
        // The screen and the menu attention share this single services instance.
        val services = AppCapabilitiesServices(registrar.services)
        with(registrar) {
            route<CapabilitiesRoute>(name, ModalWidth.M) { CapabilitiesScreen(it, services) }
            deepLink(name, PageLink("capabilities", CapabilitiesRoute))
            // SitesRoute is registered under this feature and shows the published sites.
            route<SitesRoute>(name, ModalWidth.M, sitesRouteContent)
            // The attention makes the menu display the count that CapabilitiesAttention publishes.
            menuEntry(MenuEntry("capabilities", MenuGroup.Primary, CAPABILITIES_ORDER, IconName.LAYOUT_GRID, StringKeys.nativeCapabilitiesTitle, CapabilitiesRoute, SectionPresentation.Column, metadata = MenuMetadata(attention = CapabilitiesAttention(services))))

        }
    }

    private const val CAPABILITIES_ORDER: Int = 40
}
