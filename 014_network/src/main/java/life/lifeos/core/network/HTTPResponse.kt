package life.lifeos.core.network

/** Transport-neutral HTTP response value. */
class HTTPResponse(
    val status: Int,
    /** Case-insensitive at lookup time; stored with lowercase keys. */
    headers: Map<String, String>,
    val cookies: Map<String, String> = emptyMap(),
    val body: ByteArray,
) {
    // First occurrence wins when names differ only by case.
    val headers: Map<String, String> = buildMap {
        for ((name, value) in headers) putIfAbsent(name.lowercase(), value)
    }

    /**
     * Lowercasing the query matches the stored keys, so "Content-Type" finds "content-type".
     */
    fun header(name: String): String? = headers[name.lowercase()]

    /**
     * Redirects (3xx) count as not successful.
     */
    val isSuccess: Boolean get() = status in 200..299
}
