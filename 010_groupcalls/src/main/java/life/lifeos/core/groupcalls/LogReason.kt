/*
 * Turns a thrown failure into a short code for log lines.
 */
package life.lifeos.core.groupcalls

import life.lifeos.core.network.ApiError

/** Short failure codes for logs. */
internal object LogReason {
    /**
     * Unmatched errors fall back to their class's simple name.
     */
    fun of(error: Throwable): String = when (error) {
        is ApiError -> error.logReason
        is MediaRoomFailure -> error.toString()
        is ConnectFailure -> "connect_timeout"
        else -> error::class.java.simpleName
    }
}
