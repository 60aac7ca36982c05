/*
 * Holds an HTTP request as a value whose with-methods each return a new instance and leave the
 * receiver untouched. Every copy except one from withDispatchCheck inherits the dispatch guard, so
 * a guard set once survives later route, header, body and timeout changes.
 */
package life.lifeos.core.network

import java.net.URI
import kotlin.time.Duration

/** Transport-neutral HTTP request value. */
class HTTPRequest(
    val method: HTTPMethod,
    val url: URI,
    /** Case-insensitive at lookup/set time. */
    val headers: Map<String, String> = emptyMap(),
    val body: ByteArray? = null,
    /** Per-request transport ceiling. */
    val timeout: Duration = OkHttpTransport.requestDeadline,
) {
    /** Optional guard run before dispatch. */
    private var dispatchCheck: (() -> Unit)? = null

    /** Runs the dispatch guard, if one is set. */
    fun checkDispatch() {
        dispatchCheck?.invoke()
    }

    fun withDispatchCheck(check: () -> Unit): HTTPRequest =
        HTTPRequest(method, url, headers, body, timeout).also { it.dispatchCheck = check }

    /**
     * Copies the source request's guard onto the new copy, because the constructor always starts
     * the guard as null.
     */
    private fun HTTPRequest.preservingCheck(): HTTPRequest = also {
        it.dispatchCheck = this@HTTPRequest.dispatchCheck
    }

    fun withRoute(url: URI, headers: Map<String, String>): HTTPRequest =
        HTTPRequest(method, url, headers, body, timeout).preservingCheck()

    fun header(name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

    fun withHeader(name: String, value: String): HTTPRequest {
        // Drops every key that matches name in any case before adding it, so setting content-type
        // replaces Content-Type instead of leaving both.
        val updated = headers.filterKeys { !it.equals(name, ignoreCase = true) } + (name to value)
        return HTTPRequest(method, url, updated, body, timeout).preservingCheck()
    }

    fun withBody(body: ByteArray?): HTTPRequest =
        HTTPRequest(method, url, headers, body, timeout).preservingCheck()

    fun withTimeout(timeout: Duration): HTTPRequest =
        HTTPRequest(method, url, headers, body, timeout).preservingCheck()
}
