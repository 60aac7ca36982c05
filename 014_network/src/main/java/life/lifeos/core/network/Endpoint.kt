package life.lifeos.core.network

import kotlin.time.Duration
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.serializer
import life.lifeos.core.contracts.contractJson

/**
 * The wire contract of one call: method, path, request shape and the [decoder] for its reply.
 *
 * The companion builders derive the [decoder] from the response type named at the call site, and
 * encode JSON bodies with the shared [contractJson].
 */
data class Endpoint<Response>(
    val method: HTTPMethod,
    val path: String,
    val decoder: DeserializationStrategy<Response>,
    val query: List<URLQueryItem> = emptyList(),
    val body: RequestBody = RequestBody.None,
    val headers: Map<String, String> = emptyMap(),
    val accept: String = "application/json",
    val timeout: Duration = OkHttpTransport.requestDeadline,
    val reselectsEntry: Boolean = true,
) {
    /**
     * Each builder is inline with reified types, so serializer() resolves the Response (and Body)
     * serializer at the call site; a type with no serializer throws there, not when the call runs.
     * JSON bodies are encoded to bytes here, so an encoding failure surfaces when the endpoint is
     * built, and later changes to the body object are not sent. Bodiless POST and PUT send an
     * empty JSON object, while bodiless DELETE sends no body at all. Only upload and putBytes
     * switch to the upload deadline; every other builder keeps the request deadline. Only upload
     * sets headers, and no builder changes reselectsEntry from true.
     */
    companion object {
        /** GET, with optional query. */
        public inline fun <reified Response : Any> get(path: String, query: List<URLQueryItem> = emptyList()): Endpoint<Response> =
            Endpoint<Response>(method = HTTPMethod.Get, path = path, decoder = serializer(), query = query)

        /** POST with an empty JSON object body. */
        public inline fun <reified Response : Any> post(path: String): Endpoint<Response> =
            Endpoint<Response>(method = HTTPMethod.Post, path = path, decoder = serializer(), body = RequestBody.EmptyObject)

        /** POST with a JSON body. */
        public inline fun <reified Response : Any, reified Body : Any> post(path: String, body: Body): Endpoint<Response> =
            Endpoint<Response>(
                method = HTTPMethod.Post,
                path = path,
                decoder = serializer(),
                body = RequestBody.Json(contractJson.encodeToString(serializer<Body>(), body).encodeToByteArray()),
            )

        /** PUT with a JSON body. */
        public inline fun <reified Response : Any, reified Body : Any> put(path: String, body: Body): Endpoint<Response> =
            Endpoint<Response>(
                method = HTTPMethod.Put,
                path = path,
                decoder = serializer(),
                body = RequestBody.Json(contractJson.encodeToString(serializer<Body>(), body).encodeToByteArray()),
            )

        /** PUT with an empty JSON object body. */
        public inline fun <reified Response : Any> put(path: String): Endpoint<Response> =
            Endpoint<Response>(method = HTTPMethod.Put, path = path, decoder = serializer(), body = RequestBody.EmptyObject)

        /** PATCH with a JSON body. */
        public inline fun <reified Response : Any, reified Body : Any> patch(path: String, body: Body): Endpoint<Response> =
            Endpoint<Response>(
                method = HTTPMethod.Patch,
                path = path,
                decoder = serializer(),
                body = RequestBody.Json(contractJson.encodeToString(serializer<Body>(), body).encodeToByteArray()),
            )

        /** DELETE without a body. */
        public inline fun <reified Response : Any> delete(path: String): Endpoint<Response> =
            Endpoint<Response>(method = HTTPMethod.Delete, path = path, decoder = serializer())

        /** DELETE with a JSON body. */
        public inline fun <reified Response : Any, reified Body : Any> delete(path: String, body: Body): Endpoint<Response> =
            Endpoint<Response>(
                method = HTTPMethod.Delete,
                path = path,
                decoder = serializer(),
                body = RequestBody.Json(contractJson.encodeToString(serializer<Body>(), body).encodeToByteArray()),
            )

        /** Multipart POST on the upload deadline. */
        public inline fun <reified Response : Any> upload(path: String, form: MultipartForm, headers: Map<String, String> = emptyMap()): Endpoint<Response> =
            Endpoint<Response>(
                method = HTTPMethod.Post,
                path = path,
                decoder = serializer(),
                body = RequestBody.Multipart(form),
                headers = headers,
                timeout = OkHttpTransport.uploadDeadline,
            )

        /** Raw byte PUT on the upload deadline. */
        public inline fun <reified Response : Any> putBytes(path: String, body: RequestBody.Bytes): Endpoint<Response> =
            Endpoint<Response>(method = HTTPMethod.Put, path = path, decoder = serializer(), body = body, timeout = OkHttpTransport.uploadDeadline)
    }
}
