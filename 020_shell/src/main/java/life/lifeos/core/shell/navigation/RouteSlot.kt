/*
 * Nine placements, covering stack, section, sidebar, detail and presented surfaces.
 */
package life.lifeos.core.shell.navigation

/** Where a route renders. */
enum class RouteSlot {
    StackRoot,
    StackPath,
    SectionRoot,
    SidebarRoot,
    DetailPrimary,
    DetailPath,
    Sheet,
    FullScreen,
    PresentedPath,
}
