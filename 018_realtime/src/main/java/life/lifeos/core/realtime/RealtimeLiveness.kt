package life.lifeos.core.realtime

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.withTimeoutOrNull

/// Liveness of one open realtime link: a ping's answer either comes back in
/// time or it does not. Kept apart from the connection object so the deadline
/// lives in one place.
object RealtimeLiveness {
    /// How long a ping gets before the link counts as dead.
    val within: Duration = 3.seconds

    /// True if `link` answers a ping with `true` within [within]; a timeout
    /// counts as no answer.
    suspend fun answers(link: RealtimeTransport): Boolean =
        withTimeoutOrNull(within) { link.ping() } ?: false
}
