/*
 * Sorts a thrown error into a small set of categories, each with a stable rawValue string
 * (TransportException builds its message from it). A TransportException keeps the category it
 * already has, IOExceptions are sorted by subtype, and anything else becomes Other.
 */
package life.lifeos.core.network

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException

/** Transport failures that carry no HTTP response, in the client's own vocabulary. */
enum class TransportFailure(val rawValue: String) {
    Offline("offline"),
    TimedOut("timedOut"),
    Cancelled("cancelled"),
    Tls("tls"),
    Unreachable("unreachable"),
    Other("other");

    companion object {
        /** Classifies a transport error. */
        fun of(error: Throwable): TransportFailure =
            when {
                error is TransportException -> error.failure
                // This is the java.util.concurrent type, which is not an IOException. Kotlin
                // coroutine cancellation aliases it on the JVM, so it lands here too.
                error is CancellationException -> Cancelled
                error is IOException -> ofSocket(error)
                else -> Other
            }

        private fun ofSocket(error: IOException): TransportFailure =
            when {
                // Branches are tested top down. SocketTimeoutException extends
                // InterruptedIOException, so socket timeouts map to TimedOut.
                error is InterruptedIOException -> TimedOut
                error is SSLException -> Tls
                error is UnknownHostException -> Offline
                error is ConnectException || error is NoRouteToHostException ||
                    error is PortUnreachableException -> Unreachable
                // ConnectException, NoRouteToHostException and
                // PortUnreachableException are all Socket exceptions;
                // only the residue means "no network".
                error is SocketException -> Offline
                else -> Other
            }
    }
}
