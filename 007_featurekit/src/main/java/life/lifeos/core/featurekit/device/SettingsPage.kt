package life.lifeos.core.featurekit.device

/**
 * A target page inside the OS's own settings: the app-permissions page, or the app's
 * notification settings.
 */
enum class SettingsPage { AppPermissions, AppNotifications }
