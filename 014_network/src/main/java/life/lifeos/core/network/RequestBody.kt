package life.lifeos.core.network

import kotlinx.serialization.serializer

import life.lifeos.core.contracts.contractJson

/**
 * A request body: nothing, a JSON to send, the literal `{}`, multipart parts, or raw bytes with an
 * explicit content type.
 */
sealed interface RequestBody {
    /** No body and no Content-Type header. */
    data object None : RequestBody

    /** The literal `{}` JSON body. */
    data object EmptyObject : RequestBody

    /** A JSON object sent with `Content-Type: application/json`. */
    class Json(
        val bytes: ByteArray,
    ) : RequestBody

    /** A multipart/form-data request body. */
    data class Multipart(
        val form: MultipartForm,
    ) : RequestBody

    /** Raw bytes sent with an explicit `Content-Type` header (e.g. a prepared image). */
    class Bytes(
        val bytes: ByteArray,
        val contentType: String,
    ) : RequestBody

    /**
     * The serializer comes from the static type at the call site. The body is encoded to bytes
     * once, here, not when the request is built.
     */
    companion object {
        /** Encodes [body] as contract JSON. */
        inline fun <reified Body> json(body: Body): RequestBody = Json(contractJson.encodeToString(serializer<Body>(), body).encodeToByteArray())
    }
}
