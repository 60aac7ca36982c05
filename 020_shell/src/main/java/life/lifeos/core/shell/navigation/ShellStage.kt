package life.lifeos.core.shell.navigation

import life.lifeos.core.navigation.NavigationSnapshot
import life.lifeos.core.navigation.Route

/**
 * One layout pass's worth of shell state: the columns, the navigation snapshot, the shown side and
 * the section root.
 */
data class ShellStage(
    val columns: ShellColumns,
    val snapshot: NavigationSnapshot,
    val side: SideShown? = null,
    val sectionRoot: Route? = null,
) {
    /**
     * With a side set, exactly one of these is non-null. It is docked when the side column shows
     * and pushed otherwise.
     */
    val dockedSide: SideShown? get() = side?.takeIf { columns.shows(ShellColumn.Side) }
    val pushedSide: SideShown? get() = side?.takeIf { !columns.shows(ShellColumn.Side) }
}
