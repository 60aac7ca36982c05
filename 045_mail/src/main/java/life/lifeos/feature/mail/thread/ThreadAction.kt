package life.lifeos.feature.mail.thread

/** Actions a reader can apply to a thread. */
enum class ThreadAction { Archive, Trash, Restore, MarkUnread }
