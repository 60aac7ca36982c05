/*
 * Server-backed note API for one viewed artifact. The preview and verify methods call endpoints
 * under the artifact's room-scoped path, each sending the artifact's recorded SHA-256 with the
 * request. The image method downloads the raw bytes and rejects them unless their length and
 * SHA-256 match the recorded metadata. It then decodes them on the default dispatcher.
 */
package life.lifeos.feature.artifactviewer

import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.ArtifactContextRequest
import life.lifeos.core.contracts.ArtifactSelection
import life.lifeos.core.contracts.ArtifactTextContextPreview
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.VerifiedArtifactContext
import life.lifeos.core.designsystem.ImageDecoding
import life.lifeos.core.designsystem.image
import life.lifeos.core.designsystem.size
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

internal class ServerArtifactNoteApi(
    private val origin: ArtifactViewing,
    private val artifacts: ArtifactServices,
) : ArtifactNoteApi {
    /**
     * For example, room r1 and artifact a2 give /rooms/r1/artifacts/a2.
     */
    private val path = "/rooms/${origin.roomId}/artifacts/" +
        "${origin.id}"

    override suspend fun preview(): ArtifactTextContextPreview =
        artifacts.api.client.send(
            Endpoint(
                HTTPMethod.Get,
                path = "$path/context-preview",
                decoder = ArtifactTextContextPreview.serializer(),
                query = listOf(URLQueryItem("sha256", origin.artifact.sha256)),
            ),
        )

    override suspend fun verify(selection: ArtifactSelection): VerifiedArtifactContext =
        artifacts.api.client.send(
            Endpoint(
                HTTPMethod.Post,
                path = "$path/context",
                body = RequestBody.json(
                    ArtifactContextRequest(selection, origin.artifact.sha256),
                ),
                decoder = VerifiedArtifactContext.serializer(),
            ),
        )

    override suspend fun image(): NoteImage {
        val bytes = artifacts.api.artifactContent(origin.roomId, origin.id, false).body
        return withContext(Dispatchers.Default) {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(bytes)
                .joinToString("") { "%02x".format(it) }
            // Any mismatch throws a 409 integrity failure marked never-retry, so no image is
            // decoded.
            if (bytes.size.toLong() != origin.artifact.bytes || digest != origin.artifact.sha256) {
                throw ApiError.Failure(ApiFailure("artifact_context_integrity", emptyMap(), FailureRetry.Never, 409L))
            }
            // The bitmap is decoded with a 2048 maximum pixel size, while natural holds the size
            // read from the same bytes without that cap.
            NoteImage(
                bitmap = ImageDecoding.image(bytes, maxPixelSize = 2_048),
                natural = ImageDecoding.size(bytes),
            )
        }
    }
}
