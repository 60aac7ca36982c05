package life.lifeos.core.artifacts

import life.lifeos.core.network.ApiError

/** what the last site write is doing */
sealed interface SiteCommand {
    /**
     * Only the two in-flight writes count as running; Refused and Unconfirmed do not.
     */
    val running: Boolean get() = this == Publishing || this == Withdrawing

    /** a publish in flight; counts as running */
    data object Publishing : SiteCommand

    /**
     * A withdraw in flight, which also counts as running.
     */
    data object Withdrawing : SiteCommand

    /**
     * With no resend attached, Retry on this command does nothing.
     */
    data class Refused(
        val kind: SiteCommandKind,
        val error: ApiError,
        val retryOffered: Boolean,
        val resend: SiteResend? = null,
    ) : SiteCommand

    /** a write whose outcome is unknown, carrying what it takes to send it again */
    data class Unconfirmed(
        val resend: SiteResend,
    ) : SiteCommand
}
