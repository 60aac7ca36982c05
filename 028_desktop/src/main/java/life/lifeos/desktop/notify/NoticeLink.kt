package life.lifeos.desktop.notify

/** The target of a notice action. */
sealed interface NoticeLink {
    /** Opens a room, optionally for a given account. */
    data class Open(val roomId: String?, val accountId: String?) : NoticeLink

    /** A room together with its read [token]. */
    data class Read(val roomId: String, val token: String) : NoticeLink
}
