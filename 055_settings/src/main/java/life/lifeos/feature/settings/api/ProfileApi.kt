/*
 * Profile and avatar calls that each build one Endpoint and pass it to the shared ApiClient, which
 * decodes the reply with the given serializer. Both avatar calls send an If-Match revision and a
 * client request id. They return an AvatarRevisionReceipt, whose revision callers can pass on the
 * next avatar change.
 */
package life.lifeos.feature.settings.api

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import life.lifeos.core.contracts.AvatarRevisionReceipt
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.UpdateMessengerProfile
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.network.RequestBody

/** Typed messenger-profile operations with an explicit avatar revision CAS. */
class ProfileApi(private val client: ApiClient) {

    /**
     * The empty query list is passed explicitly, so the GET carries no parameters.
     */
    suspend fun load(): MessengerProfile = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/profile",
            decoder = MessengerProfile.serializer(),
            query = emptyList()
        )
    )

    /**
     * The update is encoded with contractJson to bytes. The reply is decoded as a whole
     * MessengerProfile, so callers get the server's resulting profile rather than their own input.
     */
    suspend fun save(update: UpdateMessengerProfile): MessengerProfile = client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/profile",
            body = RequestBody.Json(
                contractJson
                    .encodeToString(UpdateMessengerProfile.serializer(), update)
                    .encodeToByteArray()
            ),
            decoder = MessengerProfile.serializer()
        )
    )

    /**
     * Uses OkHttpTransport.uploadDeadline instead of the Endpoint's default timeout, since this
     * request carries image bytes.
     */
    suspend fun uploadAvatar(
        image: PreparedImage,
        expectedRevision: String?,
        clientRequestId: String
    ): AvatarRevisionReceipt = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/profile/avatar",
            body = RequestBody.Multipart(
                MultipartForm().apply {
                    addField("clientRequestId", clientRequestId)
                    // The file name comes from image.fileName("avatar"), and the MIME type and
                    // bytes are taken from the image unchanged.
                    addFile(
                        MultipartForm.FilePart(
                            name = "file",
                            fileName = image.fileName("avatar"),
                            mimeType = image.mime,
                            data = image.bytes
                        )
                    )
                }
            ),
            // A missing revision is sent as the literal "null".
            headers = mapOf(
                "If-Match" to (expectedRevision ?: "null")
            ),
            decoder = AvatarRevisionReceipt.serializer(),
            timeout = OkHttpTransport.uploadDeadline
        )
    )

    /**
     * Unlike upload, expectedRevision is non-null here, so removal always sends a concrete
     * If-Match value.
     */
    suspend fun removeAvatar(
        expectedRevision: String,
        clientRequestId: String
    ): AvatarRevisionReceipt {
        // The request id travels as a one-entry JSON object, e.g. {"clientRequestId":"r1"}, rather
        // than as a form field.
        val body = contractJson.encodeToString(
            MapSerializer(String.serializer(), String.serializer()),
            mapOf("clientRequestId" to clientRequestId)
        ).encodeToByteArray()
        // Headers are added through copy after construction, so the default timeout is kept.
        return client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "/profile/avatar",
                body = RequestBody.Json(body),
                decoder = AvatarRevisionReceipt.serializer()
            ).copy(headers = mapOf("If-Match" to expectedRevision))
        )
    }
}
