package life.lifeos.core.shell.navigation

import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.featurekit.groupcalls.CallPresence
import life.lifeos.core.featurekit.sources.SourcePick
import life.lifeos.core.navigation.ArtifactViewerRoute
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.NavigationSnapshot
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation

object ShellLayout {

    /**
     * Presented sheets, full screens and sides always consume back. Otherwise, when the list
     * column shows, only the detail path is checked; without it, the whole path is.
     */
    fun consumesBack(snapshot: NavigationSnapshot, columns: ShellColumns): Boolean =
        snapshot.sheet != null || snapshot.fullScreen != null || snapshot.side != null ||
            (if (columns.shows(ShellColumn.List)) snapshot.detailPath else snapshot.path).isNotEmpty()

    /**
     * The rail must be visible, with nothing presented and neither the drawer nor the viewer open
     * over it.
     */
    fun railShortcutsActive(
        snapshot: NavigationSnapshot,
        columns: ShellColumns,
        modals: ShellModals,
    ): Boolean = columns.shows(ShellColumn.Rail) && !snapshot.isPresenting && !modals.drawerOpen && !modals.viewerOpen

    /**
     * Single stack only: true when the pick is another source or a LifeOS folder while nothing is
     * pushed, no side is shown and nothing is presented.
     */
    fun returnsToLifeos(snapshot: NavigationSnapshot, columns: ShellColumns, pick: SourcePick): Boolean =
        columns.singleStack &&
            (pick.source != "lifeos" || pick.folder != null) &&
            snapshot.path.isEmpty() &&
            snapshot.side == null &&
            !snapshot.isPresenting

    /** The primary route when it is the root of a menu section; null otherwise. */
    fun sectionRoot(snapshot: NavigationSnapshot, menu: List<MenuEntry>): Route? {
        val primary = snapshot.primary ?: return null
        // Only exact menu routes count, so a route pushed on top of a section root yields null.
        return primary.takeIf { it in menu.map { entry -> entry.route } }
    }

    /** The containing section of the live primary route; chats when it is no section root. */
    fun section(snapshot: NavigationSnapshot, menu: List<MenuEntry>): ShellSection {
        // A null primary or a non-root primary both map to chats.
        val column = sectionRoot(snapshot, menu) ?: return ShellSection.Chats
        // Every presentation other than ColumnWithoutList, Modal included, maps to Column.
        return when (menu.firstOrNull { it.route == column }?.presentation) {
            SectionPresentation.ColumnWithoutList -> ShellSection.ColumnWithoutList
            else -> ShellSection.Column
        }
    }

    /**
     * Entries declared `Modal` become a presented sheet on regular widths and a plain push on compact
     * ones.
     */
    fun opening(entry: MenuEntry, regularWidth: Boolean): RoutePresentation =
        if (regularWidth && entry.presentation == SectionPresentation.Modal) {
            RoutePresentation.Sheet
        } else {
            RoutePresentation.Primary
        }

    /** The one side panel the current state shows and who owns it; null when no panel is shown. */
    fun side(
        snapshot: NavigationSnapshot,
        viewing: ArtifactViewing?,
        expansion: SideExpansion,
    ): SideShown? = when {
        // An open viewer wins, and any navigation side is ignored while it is open.
        viewing != null ->
            SideShown(viewerRoute(viewing), ShellSidePanel.Artifact, SideOwner.Viewer)
        else -> snapshot.side?.let { SideShown(it, expansion.panel(it), SideOwner.Navigation) }
    }

    /** The panel slot content should render for the shown side. */
    fun sidePanel(side: SideShown?): ShellSidePanel = side?.panel ?: ShellSidePanel.None

    /** The route a viewer binds to. */
    fun viewerRoute(viewing: ArtifactViewing): ArtifactViewerRoute =
        ArtifactViewerRoute(viewing.roomId, viewing.artifact.id, null)

    /** The snapshot's routes plus the viewer route, if any. */
    fun liveRoutes(snapshot: NavigationSnapshot, viewer: Route?): Set<Route> =
        snapshot.routes + listOfNotNull(viewer)

    /** Whether call chrome takes over the primary content surface. */
    fun callCoversContent(presence: CallPresence, columns: ShellColumns): Boolean = when (presence) {
        CallPresence.Expanded -> true
        // These cover content only in a single stack; multi-column layouts keep the content
        // visible.
        CallPresence.ExpandedDirect, CallPresence.Ringing -> columns.singleStack
        CallPresence.None, CallPresence.Minimized -> false
    }

    /** What a departing screen should do with a call still live in its room. */
    fun callDeparture(call: ActiveCall?, columns: ShellColumns, visible: Route?): CallDeparture = when {
        // Single-stack, minimized and ringing calls are left as they are.
        call == null || columns.singleStack || call.minimized || CallPresence.rings(call) ->
            CallDeparture.Stay
        (visible as? ConversationRoute)?.roomId == call.roomId -> CallDeparture.Stay
        // An ended call is dismissed, and a live one is minimized as its room leaves view.
        call.isOver() -> CallDeparture.Dismiss
        else -> CallDeparture.Minimize
    }
}
