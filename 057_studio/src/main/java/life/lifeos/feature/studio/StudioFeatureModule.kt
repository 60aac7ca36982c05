package life.lifeos.feature.studio

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.navigation.StudioRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.ui.StudioScreen

/**
 * The Studio (media generation) feature, registered through the feature seam.
 */
object StudioFeatureModule : FeatureModule {
    /**
     * This name is also passed as the owner of the route and the deep link.
     */
    override val name: String = "Studio"

    override fun register(registrar: FeatureRegistrar) {
        // The adapter is built once at registration, so every StudioScreen shares it and its
        // single hub watcher.
        val services = AppStudioServices(registrar.services)
        // Opens in the shell's modal surface at the extra-wide Studio width.
        registrar.route<StudioRoute>(owner = name, card = ModalWidth.Xxl) {
            StudioScreen(it, services)
        }
        // The "studio" page link opens the same StudioRoute as the menu entry.
        registrar.deepLink(name, PageLink("studio", StudioRoute))
        // The entry is always listed as available, with no check at runtime.
        registrar.menuEntry(MenuEntry("studio", MenuGroup.Tools, STUDIO_ORDER, IconName.MOVIE, StringKeys.navigationStudio, StudioRoute, SectionPresentation.Modal))
    }

    // Menu order within Tools.
    private const val STUDIO_ORDER = 30
}
