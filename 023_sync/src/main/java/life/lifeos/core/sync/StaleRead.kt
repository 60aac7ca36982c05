package life.lifeos.core.sync

/// Wraps the failure behind a read that turned out to be stale.
class StaleRead(cause: Throwable) : Exception(cause)
