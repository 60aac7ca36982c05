package life.lifeos.core.sync

/** One possible read-up-to message and its sequence ordinal. */
data class ReadCandidate(
    val messageId: String,
    val sequence: String,
)
