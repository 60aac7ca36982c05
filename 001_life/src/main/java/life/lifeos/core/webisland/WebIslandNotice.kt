package life.lifeos.core.webisland

/**
 * The WebView affordances this shell refuses outright.
 */
enum class WebIslandNotice {
    /** A file chooser was requested. */
    FileChooserUnavailable,

    /** A permission was requested. */
    PermissionUnavailable,

    /** A dialog was requested. */
    DialogUnavailable,

    /** A file download was requested. */
    DownloadUnavailable,

    /** An external target was requested. */
    ExternalUnavailable,
}
