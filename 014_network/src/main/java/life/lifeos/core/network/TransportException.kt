package life.lifeos.core.network

import java.io.IOException

/**
 * Transport failure without an HTTP response, classified as a [TransportFailure].
 */
class TransportException(
    val failure: TransportFailure,
    cause: Throwable? = null,
) : IOException("transport_${failure.rawValue}", cause)
