package life.lifeos.core.shell.navigation

/** Who requested a side panel. An artifact viewer takes precedence over navigation. */
enum class SideOwner { Navigation, Viewer }
