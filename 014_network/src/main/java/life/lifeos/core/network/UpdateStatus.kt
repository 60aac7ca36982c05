package life.lifeos.core.network

/** The server's verdict on the running build. */
sealed interface UpdateStatus {
    /** No update is offered or required. */
    data object None : UpdateStatus

    /** A newer build, [latest], is available. */
    data class Offer(val latest: AppVersion) : UpdateStatus

    /** The running build is below the supported floor, [minimum] when known. */
    data class Required(val minimum: AppVersion?) : UpdateStatus
}
