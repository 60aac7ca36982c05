/*
 * Bundles a navigation snapshot, a source pick and the drawer state into one place value compared
 * by data class equality.
 */
package life.lifeos.core.shell.navigation

import life.lifeos.core.featurekit.sources.SourcePick
import life.lifeos.core.navigation.NavigationSnapshot

data class VoicePlace(
    val snapshot: NavigationSnapshot,
    val pick: SourcePick,
    val drawer: DrawerShown = DrawerShown(),
)
