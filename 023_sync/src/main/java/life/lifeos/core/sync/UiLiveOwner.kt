package life.lifeos.core.sync

/**
 * An owner of UI-local operation failures: either a message or an artifact, carried by raw id.
 */
sealed interface UiLiveOwner {
    /** The owner's key, prefixed with its kind. */
    val key: String

    /** A message owner. */
    data class Message(val id: String) : UiLiveOwner {
        /**
         * The prefix keeps a message and an artifact with the same id from sharing a key.
         */
        override val key: String get() = "message:$id"
    }

    /** An artifact owner. */
    data class Artifact(val id: String) : UiLiveOwner {
        override val key: String get() = "artifact:$id"
    }
}
