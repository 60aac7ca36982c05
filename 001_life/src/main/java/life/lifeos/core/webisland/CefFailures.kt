/*
 * Maps a nullable CEF load error code to a TransportFailure by testing cases in a fixed order:
 * null and ERR_ABORTED first, then the three code sets, then an SSL or certificate name prefix,
 * with anything unmatched falling to Other.
 */
package life.lifeos.core.webisland

import life.lifeos.core.network.TransportFailure
import org.cef.handler.CefLoadHandler.ErrorCode

/** Turns Chromium's load errors into the HTTP client's, so callers handle one set of cases. */
object CefFailures {
    private val offline = setOf(
        ErrorCode.ERR_INTERNET_DISCONNECTED,
        ErrorCode.ERR_NAME_NOT_RESOLVED,
    )
    private val timedOut = setOf(
        ErrorCode.ERR_TIMED_OUT,
        ErrorCode.ERR_CONNECTION_TIMED_OUT,
        ErrorCode.ERR_DNS_TIMED_OUT,
    )
    private val unreachable = setOf(
        ErrorCode.ERR_CONNECTION_REFUSED,
        ErrorCode.ERR_CONNECTION_FAILED,
        ErrorCode.ERR_ADDRESS_UNREACHABLE,
        ErrorCode.ERR_CONNECTION_RESET,
        ErrorCode.ERR_CONNECTION_CLOSED,
    )

    fun of(code: ErrorCode?): TransportFailure = when {
        code == null -> TransportFailure.Other
        code == ErrorCode.ERR_ABORTED -> TransportFailure.Cancelled
        code in offline -> TransportFailure.Offline
        code in timedOut -> TransportFailure.TimedOut
        code in unreachable -> TransportFailure.Unreachable
        // This matches by name prefix, so any SSL or certificate code maps to Tls, even one not
        // listed in the sets above.
        code.name.startsWith("ERR_SSL_") || code.name.startsWith("ERR_CERT_") -> TransportFailure.Tls
        else -> TransportFailure.Other
    }
}
