package life.lifeos.core.sync

import life.lifeos.core.network.ApiError

/**
 * The pull-fallout vocabulary: [Offline], [Refused] and [Gone].
 *
 * Total mapping of the boundary's [ApiError]: a gone snapshot is [Gone]; a transport miss
 * ([ApiError.Transport]) or a `5xx` is [Offline]; everything else is [Refused].
 */
enum class SnapshotFallout {
    Offline,
    Refused,
    Gone,
    ;

    companion object {
        private const val NOT_FOUND = 404
        private const val SERVER = 500
        private const val UNKNOWN = "_unknown"

        /** Classify a failed pull. */
        fun of(error: ApiError): SnapshotFallout = when (error) {
            is ApiError.Transport -> Offline
            is ApiError.UnexpectedStatus ->
                // A 404 means the snapshot is gone: start from zero.
                when {
                    error.status == NOT_FOUND -> Gone
                    // Every status from 500 upward counts as Offline, including codes above 599.
                    error.status >= SERVER -> Offline
                    else -> Refused
                }
            is ApiError.Failure -> when {
                // Failure status is a Long. A code ending in "_unknown" means Gone even when the
                // status is not 404, and this check comes before the 5xx one.
                error.failure.status == NOT_FOUND.toLong() ||
                    error.failure.code.endsWith(UNKNOWN) -> Gone
                error.failure.status >= SERVER.toLong() -> Offline
                else -> Refused
            }
            else -> Refused
        }
    }
}
