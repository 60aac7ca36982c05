package life.lifeos.core.sync

/// Sync failures. They carry no message, no cause and no stack trace.
sealed class SyncFailure : Exception(null, null, false, false) {
    /**
     * Each case is one shared instance, so match by type and never by message.
     */
    data object CursorWentBack : SyncFailure()
    data object NoProgress : SyncFailure()
    data object AccessLost : SyncFailure()
}
