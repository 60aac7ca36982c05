package life.lifeos.feature.mail.thread

import java.time.Instant
import life.lifeos.core.network.ApiError

/**
 * Everything the thread screen renders, as one value. [canReply] enforces the three things a reply
 * must have at once: a thread to reply to, text to send, and no send already in flight.
 */
data class ThreadState(
    val phase: ThreadPhase = ThreadPhase.Loading,
    val savedAt: Instant? = null,
    /** Why the read failed, kept separate from [failure]. */
    val readFailure: ApiError? = null,
    val reply: String = "",
    val replyPhase: ReplyPhase = ReplyPhase.Editing,
    /** Which action is in flight. */
    val acting: ThreadAction? = null,
    /** An action that reported done. */
    val done: ThreadAction? = null,
    /** The failure text, if any. */
    val failure: String? = null,
    /** Whether [failure] came from being offline. */
    val failureOffline: Boolean = false,
    /** Which attachment is being downloaded. */
    val downloading: String? = null
) {
    /**
     * A reply of only whitespace does not count as text, and every reply phase except Sending
     * allows it, so a second send cannot start while one is in flight.
     */
    val canReply: Boolean get() = phase is ThreadPhase.Ready && reply.isNotBlank() && replyPhase != ReplyPhase.Sending

    /**
     * Whether any message of the open thread carries the Gmail trash label.
     */
    val inTrash: Boolean
        get() = (phase as? ThreadPhase.Ready)?.thread?.messages.orEmpty().any { TRASH in it.labelIds.orEmpty() }

    /**
     * Label ids are matched exactly, including case. One trashed message makes the whole thread
     * count as in trash, and a thread that is not Ready never does.
     */
    private companion object {
        const val TRASH = "TRASH"
    }
}
