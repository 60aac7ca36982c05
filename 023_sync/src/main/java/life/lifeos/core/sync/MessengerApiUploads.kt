/*
 * Extension functions on MessengerApi run a multi-part upload session over HTTP. A session is
 * created, read, completed or deleted through the session id, and each part is sent as raw bytes
 * with PUT. A finished upload can then become a room artifact. Most calls decode the JSON reply
 * through client.send, while the part upload uses sendRaw and decodes the reply itself.
 */
package life.lifeos.core.sync

import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.CreateArtifactFromUpload
import life.lifeos.core.contracts.CreateUploadSession
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.UploadSession
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestBody

/**
 * Content type sent with every part body.
 */
private const val PART_TYPE = "application/octet-stream"

suspend fun MessengerApi.createUploadSession(request: CreateUploadSession): UploadSession =
    client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/uploads",
            body = RequestBody.Json(contractJson.encodeToString(CreateUploadSession.serializer(), request).encodeToByteArray()),
            decoder = UploadSession.serializer(),
        ),
    )

suspend fun MessengerApi.uploadSession(id: String): UploadSession =
    client.send(Endpoint(HTTPMethod.Get, "/uploads/$id", UploadSession.serializer(), emptyList()))

suspend fun MessengerApi.cancelUploadSession(id: String) {
    // The reply body is ignored here, and null means no progress reporting.
    client.sendRaw(Endpoint(HTTPMethod.Delete, "/uploads/$id", NoContent.serializer()), null)
}

suspend fun MessengerApi.completeUploadSession(id: String): UploadSession =
    client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/uploads/$id/complete",
            body = RequestBody.EmptyObject,
            decoder = UploadSession.serializer(),
        ),
    )

/** Uploads one part with `octet-stream` framing. */
suspend fun MessengerApi.uploadSessionPart(
    id: String,
    part: Long,
    bytes: ByteArray,
    progress: ((Double) -> Unit)?,
): UploadSession {
    // Declared with a NoContent decoder because sendRaw returns raw bytes and the UploadSession is
    // decoded below. The longer upload deadline applies only to this request.
    val endpoint: Endpoint<NoContent> =
        Endpoint(
            method = HTTPMethod.Put,
            path = "/uploads/$id/parts/$part",
            body = RequestBody.Bytes(bytes, contentType = PART_TYPE),
            decoder = NoContent.serializer(),
            // Long part upload.
            timeout = OkHttpTransport.uploadDeadline,
        )
    // The caller's progress callback is passed straight to the transport.
    val raw = client.sendRaw(endpoint, progress)
    return try {
        // The reply bytes are read as a UTF-8 string and parsed with the shared contract JSON
        // settings.
        contractJson.decodeFromString(UploadSession.serializer(), raw.body.decodeToString())
    } catch (error: SerializationException) {
        // A malformed reply reaches callers as an ApiError tagged "UploadSession". Other
        // exceptions pass through unchanged.
        throw ApiError.Decoding.of("UploadSession", error)
    }
}

/** Turns a completed upload into a room artifact. */
suspend fun MessengerApi.artifactFromUpload(
    roomId: String,
    request: CreateArtifactFromUpload,
): RoomArtifact =
    client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/rooms/$roomId/artifacts/from-upload",
            body = RequestBody.Json(contractJson.encodeToString(CreateArtifactFromUpload.serializer(), request).encodeToByteArray()),
            decoder = RoomArtifact.serializer(),
        ),
    )
