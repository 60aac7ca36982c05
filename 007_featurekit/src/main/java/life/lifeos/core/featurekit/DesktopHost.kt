package life.lifeos.core.featurekit

import life.lifeos.core.push.ShownNotifications

/**
 * Everything the desktop platform reads from its host, fixed at construction.
 */
internal class DesktopHost(
    val directories: DesktopDirectories,
    val shownNotifications: ShownNotifications,
    val secureStores: SecureStores,
    /** Whether the host's time zone is pinned, so its changes are not watched. */
    val zonePinned: Boolean,
)
