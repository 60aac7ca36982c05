package life.lifeos.desktop.notify

/**
 * The result tells a caller whether this handler took the link.
 */
interface NoticeActivation {
    /** Handles one notification action link. Returns whether it was handled. */
    fun activate(link: String): Boolean
}
