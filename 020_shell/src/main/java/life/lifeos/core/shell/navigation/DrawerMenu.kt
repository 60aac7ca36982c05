package life.lifeos.core.shell.navigation

import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.navigation.Route

/**
 * The drawer's PRESENTATION derivation — a pure function from declared content to layout.
 */
internal object DrawerMenu {

    /** Every non-primary entry, grouped by [MenuGroup] in group order. */
    fun groups(entries: List<MenuEntry>): Map<MenuGroup, List<MenuEntry>> =
        entries
            .filter { it.group != MenuGroup.Primary }
            .groupBy { it.group }
            .toSortedMap()

    /** Every entry except the Settings ones. */
    fun visibleEntries(entries: List<MenuEntry>): List<MenuEntry> =
        entries.filter { it.group != MenuGroup.Settings }

    /** "All Chats" is selected when there is no primary route or no entry matches it. */
    fun chatsSelected(primary: Route?, entries: List<MenuEntry>): Boolean =
        primary == null || entries.none { it.route == primary }

    /** The non-primary group of the entry matching the active route. */
    fun currentGroup(primary: Route?, entries: List<MenuEntry>): MenuGroup? =
        primary?.let { route ->
            entries.firstOrNull { it.route == route && it.group != MenuGroup.Primary }?.group
        }

    /** The primary entries, in declaration order. */
    fun primaryEntries(entries: List<MenuEntry>): List<MenuEntry> =
        entries.filter { it.group == MenuGroup.Primary }
}
