package life.lifeos.desktop.notify

/**
 * A complete toast: title, body, the [open] button and an optional [read] button.
 */
class ToastContent(
    val title: String,
    val text: String,
    val open: ToastButton,
    val read: ToastButton?,
)
