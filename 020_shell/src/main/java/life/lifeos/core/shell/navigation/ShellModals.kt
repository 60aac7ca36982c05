package life.lifeos.core.shell.navigation

/** The modal chrome currently open over the shell. */
class ShellModals(
    val drawerOpen: Boolean,
    val viewerOpen: Boolean,
)
