package life.lifeos.core.shell.navigation

import life.lifeos.core.featurekit.PanelExpansion
import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.featurekit.ScreenNavigation
import life.lifeos.core.navigation.Route

/** What chrome a shown screen gets. Title bar navigation (and, for the docked side panel,
 *  its expansion toggle) is derived from the slot the screen occupies.
 *
 *  Side-panel chrome is owned here too ([side]/[pushed]/[stack]): every side stack shares
 *  one [sideExpansion] store, keyed by the shown route.
 *
 *  [of] is an exhaustive `when` over the whole `RouteSlot` enum, so adding a slot does not
 *  compile until its chrome rule is written. */
class ShellChrome(
    private val back: () -> Unit,
    private val dismissPresented: () -> Unit,
    private val closeViewer: () -> Unit,
) {
    /** Per-route memory of an expanded side panel. */
    val sideExpansion: SideExpansion = SideExpansion()

    /** Title-bar navigation for a slot-hosted screen — [back] for the pushed slots,
     *  [dismissPresented] for a dismissable presentation, [ScreenNavigation.None] for roots. */
    fun of(slot: RouteSlot): ScreenChrome = when (slot) {
        RouteSlot.StackRoot,
        RouteSlot.SectionRoot,
        RouteSlot.SidebarRoot,
        RouteSlot.DetailPrimary,
        -> ScreenChrome(ScreenNavigation.None, noAction)
        RouteSlot.StackPath,
        RouteSlot.DetailPath,
        RouteSlot.PresentedPath,
        -> ScreenChrome(ScreenNavigation.Back, back)
        RouteSlot.Sheet,
        RouteSlot.FullScreen,
        -> ScreenChrome(ScreenNavigation.Close, dismissPresented)
    }

    /** The title-bar chrome for a side-panel screen: `Back` when not docked; when docked,
     *  `Panel` closing through [closeViewer] for the viewer-owned side, otherwise `Panel`
     *  plus an expansion toggle remembered in [sideExpansion] under the shown route. */
    fun side(shown: SideShown, docked: Boolean): ScreenChrome = if (!docked) {
        // Undocked, the side screen sits on a stack and shows Back, but the action still closes
        // the viewer when the viewer owns the side.
        ScreenChrome(ScreenNavigation.Back, close(shown))
    } else if (shown.owner == SideOwner.Viewer) {
        // A viewer-owned side gets no expansion toggle; its panel button closes the viewer.
        ScreenChrome(ScreenNavigation.Panel, closeViewer)
    } else {
        // `expanded` is read from [shown], not from [sideExpansion]; the toggle changes only the
        // stored state for this route.
        ScreenChrome(
            ScreenNavigation.Panel,
            PanelExpansion(
                expanded = shown.panel == ShellSidePanel.Expanded,
                toggle = { sideExpansion.toggle(shown.route) },
            ),
            back,
        )
    }

    /**
     * The same owner rule as the docked case: viewer-owned sides close the viewer, and every other
     * side pops with [back].
     */
    private fun close(shown: SideShown): () -> Unit =
        if (shown.owner == SideOwner.Viewer) closeViewer else back

    /** The stack entry for side [shown], carrying its undocked [side] chrome. */
    fun pushed(shown: SideShown): StackEntry = StackEntry(shown.route, side(shown, docked = false))

    /** The [StackChrome] a side stack hosts — `Back` on its path, and the section root's
     *  chrome for [sectionRoot]. */
    fun stack(sectionRoot: Route?): StackChrome =
        StackChrome(
            path = of(RouteSlot.StackPath),
            sectionRoot = sectionRoot,
            section = of(RouteSlot.SectionRoot),
        )

    private companion object {
        // Roots have nothing to go back to, so their action does nothing.
        val noAction: () -> Unit = {}
    }
}
