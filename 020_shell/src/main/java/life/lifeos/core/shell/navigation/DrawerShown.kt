package life.lifeos.core.shell.navigation

/** Which drawer is currently open. */
data class DrawerShown(val open: Boolean = false, val tools: Boolean = false)
