package life.lifeos.desktop.notify

/**
 * The desktop client's notification setup: the app's name, the label of the open action, the
 * tap target [open], and optional presenter, reading and toast pieces.
 */
class NoticeHost(
    val appName: String,
    val openLabel: () -> String,
    val open: (roomId: String?, accountId: String?) -> Unit,
    /** Presenter used when no desktop transport is available. */
    val fallback: NoticePresenter?,
    val reading: NoticeReading? = null,
    val toasts: ToastIdentity? = null,
)
