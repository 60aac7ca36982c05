package life.lifeos.core.sync

import life.lifeos.core.contracts.ArtifactDocument
import life.lifeos.core.contracts.SitePreview
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent

/** The PPTX media type requested from the pptx route. */
const val PPTX_MIME =
    "application/vnd.openxmlformats-officedocument.presentationml.presentation"

/** The editable document body of an artifact. [revision] is the revision the caller
 *  already holds; it is handed to [unlessUnchanged] with the request. */
suspend fun MessengerApi.artifactDocument(
    roomId: String, artifactId: String, revision: String?,
): ArtifactDocument? =
    unlessUnchanged(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId/artifacts/$artifactId/document",
            ArtifactDocument.serializer(),
            query = emptyList(),
        ),
        revision,
    )

/** The site preview of an artifact. */
suspend fun MessengerApi.sitePreview(roomId: String, artifactId: String): SitePreview =
    client.send(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId/artifacts/$artifactId/site-preview",
            SitePreview.serializer(),
            query = emptyList(),
        ),
    )

/** The exported deck's PPTX bytes, as a raw response. */
suspend fun MessengerApi.artifactPptx(
    roomId: String, artifactId: String,
): HTTPResponse =
    client.sendRaw(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId/artifacts/$artifactId/pptx",
            NoContent.serializer(),
            accept = PPTX_MIME,
        ),
    )
