package life.lifeos.core.featurekit

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKey

/**
 * One side-menu item.
 *
 * @property route the destination the item selects; `null` marks an item that isn't available yet (see [soon]).
 */
public data class MenuEntry(
    val id: String,
    val group: MenuGroup,
    val order: Int,
    val icon: IconName,
    val titleKey: StringKey,
    val route: Route?,
    val presentation: SectionPresentation = SectionPresentation.Column,
    val metadata: MenuMetadata = MenuMetadata(),
) {
    /**
     * Derived rather than stored, so it can't disagree with route: copy(route = someRoute) makes a
     * soon entry available.
     */
    val soon: Boolean get() = route == null

    /**
     * The factory shares its name with the property; MenuEntry.soon(...) calls it, entry.soon
     * reads the flag.
     */
    public companion object {
        /** Not-available-yet shorthand: an item without a route and with default presentation and metadata. */
        public fun soon(id: String, group: MenuGroup, order: Int, icon: IconName, titleKey: StringKey): MenuEntry =
            MenuEntry(id, group, order, icon, titleKey, route = null)
    }
}
