package life.lifeos.core.groupcalls

/** Typed outcomes of preparing devices to enter a room. */
sealed class MediaRoomFailure : Exception(null, null, false, false) {
    /**
     * The base records no stack trace or suppressed exceptions, so these singletons can be
     * rethrown.
     */
    data object MicrophoneDenied : MediaRoomFailure()
    data object MicrophoneMissing : MediaRoomFailure()
    data object MicrophoneBusy : MediaRoomFailure()
    data object MicrophoneUnavailable : MediaRoomFailure()
}
