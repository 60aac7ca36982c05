/*
 * Names how one delivery attempt of a queued message ended, and declares the listener that hears
 * each ending, with a no-op listener for callers that do not listen.
 */
package life.lifeos.core.sync

/** How one delivery attempt of a queued message ended, as told to its [SendAttemptReport]. */
enum class SendAttempt {
    /** The server accepted the message. */
    Accepted,

    /** The request failed; the message stays queued or is refused. */
    Failed,

    /** Nothing went out: the session has to sign in or upgrade first. */
    NotSent,
}

/** Hears how each delivery attempt ended; [ignored] hears nothing. */
fun interface SendAttemptReport {
    fun reported(attempt: SendAttempt)

    companion object {
        val ignored: SendAttemptReport = SendAttemptReport {}
    }
}
