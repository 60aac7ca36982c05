package life.lifeos.core.featurekit.device

/**
 * Opens the operating system's own settings pages, which exist here only on
 * Windows. The pages are reached through [launch], which reports whether it ran.
 */
class HostSystemSettings(osName: String, private val launch: (String) -> Boolean) : SystemSettings {
    /**
     * The prefix test is case-sensitive, so "windows" would not match.
     */
    private val windows = osName.startsWith("Windows")

    override fun has(page: SettingsPage): Boolean =
        when (page) {
            SettingsPage.AppPermissions -> windows
            SettingsPage.AppNotifications -> windows
        }

    override fun open(page: SettingsPage): Boolean =
        windows && launch(uri(page))

    private fun uri(page: SettingsPage): String =
        when (page) {
            SettingsPage.AppPermissions -> "ms-settings:privacy-microphone"
            SettingsPage.AppNotifications -> "ms-settings:notifications"
        }
}
