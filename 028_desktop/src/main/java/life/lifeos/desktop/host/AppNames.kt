package life.lifeos.desktop.host

/** The app's name as people read it, and the lower-case name its files and entries carry. */
class AppNames(
    val displayName: String,
    val packageName: String,
)
