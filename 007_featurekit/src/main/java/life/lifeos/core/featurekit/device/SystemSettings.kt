package life.lifeos.core.featurekit.device

/** Opens the operating system's settings pages. */
interface SystemSettings {

    /** Whether this operating system has a settings page for [page]. */
    fun has(page: SettingsPage): Boolean

    /** Opens the page. Returns false when nothing could be opened. */
    fun open(page: SettingsPage): Boolean
}
