package life.lifeos.core.webisland

import java.io.IOException

/** Why the Web Island CEF runtime could not start; [reason] is a short code naming the cause. */
class CefUnavailableException(
    val reason: String,
    cause: Throwable? = null,
) : IOException(reason, cause)
