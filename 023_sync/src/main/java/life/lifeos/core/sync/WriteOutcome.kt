package life.lifeos.core.sync

/** Outcome of a write. */
enum class WriteOutcome { WRITTEN, FAILED, NO_SPACE }
