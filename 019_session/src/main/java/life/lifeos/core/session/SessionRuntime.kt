package life.lifeos.core.session

import java.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The session's local clock and the dispatcher its vault and refresh work run on. */
internal class SessionRuntime(
    val now: () -> Instant,
    val io: CoroutineDispatcher = Dispatchers.IO,
)
