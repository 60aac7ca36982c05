package life.lifeos.core.network

/** The seam between network I/O and its callers. */
interface ApiClient {
    /**
     * Sends the endpoint and decodes the typed response.
     *
     * @throws ApiError
     */
    suspend fun <Response> send(endpoint: Endpoint<Response>): Response

    /**
     * Sends the endpoint and returns the raw response, optionally reporting
     * progress.
     *
     * @throws ApiError
     */
    suspend fun sendRaw(
        endpoint: Endpoint<NoContent>,
        progress: ((Double) -> Unit)? = null,
    ): HTTPResponse

    /**
     * Fetches the endpoint and exposes the response body as a stream.
     *
     * @throws ApiError
     */
    suspend fun download(endpoint: Endpoint<NoContent>): HTTPStream {
        // Sent without a progress callback; the returned stream reads from the body of the
        // response that sendRaw has already returned.
        val response = sendRaw(endpoint)
        return HTTPStream(response, response.body.inputStream())
    }
}
