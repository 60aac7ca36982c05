package life.lifeos.core.realtime

import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.SyncHub

/**
 * Logs the diagnostic as a warning; an overflow also invalidates every live surface
 * through [hub].
 */
suspend fun TransportEvent.Diagnostic.report(logger: Logger, hub: SyncHub) {
    // Logging comes first, so the warning is recorded even if invalidation fails.
    logger.warning(logName, logFields)
    if (this is TransportEvent.Overflow) hub.invalidateAll()
}
