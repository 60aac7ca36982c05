package life.lifeos.core.network

/**
 * Builds the wire [HTTPRequest] for an [Endpoint]: Accept, client-identity and device headers,
 * the bearer token (when signed in), the endpoint's extra headers, and the Content-Type of the
 * encoded body. The encoded body is returned alongside the request.
 */
data class RequestFactory(val contour: Contour, val identity: ClientIdentity) {
    /**
     * The body is returned beside the request rather than inside it. It is null only for None.
     */
    fun <Response> request(endpoint: Endpoint<Response>, accessToken: String?): Pair<HTTPRequest, ByteArray?> {
        var r = HTTPRequest(
            method = endpoint.method,
            url = contour.apiURL(endpoint.path, endpoint.query),
            timeout = endpoint.timeout,
        ).withHeader("Accept", endpoint.accept)
        for ((name, value) in identity.headers) r = r.withHeader(name, value)
        identity.device?.let { r = r.withHeader("X-LifeOS-Device", it.headerValue) }
        // A null token omits Authorization entirely; any non-null token, even empty, is sent as a
        // bearer value.
        if (accessToken != null) r = r.withHeader("Authorization", "Bearer $accessToken")
        for ((name, value) in endpoint.headers) r = r.withHeader(name, value)
        val (body, contentType) = when (val b = endpoint.body) {
            RequestBody.None -> null to null
            RequestBody.EmptyObject -> "{}".encodeToByteArray() to "application/json"
            is RequestBody.Json -> b.bytes to "application/json"
            is RequestBody.Multipart -> b.form.encoded() to b.form.contentType
            is RequestBody.Bytes -> b.bytes to b.contentType
        }
        // Content-Type is applied after the endpoint headers, and None applies none.
        contentType?.let { r = r.withHeader("Content-Type", it) }
        return r to body
    }
}
