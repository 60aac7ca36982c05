package life.lifeos.desktop.notify

/** One action button: the visible [label] and the [link] it opens. */
class ToastButton(val label: String, val link: String)
