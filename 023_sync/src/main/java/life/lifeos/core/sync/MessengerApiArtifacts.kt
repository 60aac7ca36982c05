package life.lifeos.core.sync

import life.lifeos.core.contracts.MaterialLibraryFilter
import life.lifeos.core.contracts.MaterialLibraryPage
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/** Media type of uploaded artifact posters. */
private const val POSTER_TYPE = "image/jpeg"

/** Pull one page of the caller's artifacts, filtered by [search] and the facet of
 *  [filter]. Pass the cursor of the previous page as [cursor] to continue. */
suspend fun MessengerApi.materialLibrary(
    search: String,
    filter: MaterialLibraryFilter,
    cursor: String? = null,
): MaterialLibraryPage = client.send(
    Endpoint(
        HTTPMethod.Get, "/artifacts", MaterialLibraryPage.serializer(),
        buildList {
            // The search term is always sent, even when it is empty, so every page request carries
            // an explicit q parameter.
            add(URLQueryItem("q", search))
            // The facet is sent as its raw value.
            add(URLQueryItem("filter", filter.raw))
            // A null cursor leaves the parameter out, which asks for the first page. Each later
            // call passes the cursor returned with the previous page.
            if (cursor != null) add(URLQueryItem("cursor", cursor))
        },
    ),
)

/** GET the bytes of a visual artifact's own file, forwarding `Range` so a player can
 *  seek into the content. */
suspend fun MessengerApi.artifactBytes(roomId: String, artifactId: String, range: String): HTTPResponse =
    rangedBytes("/rooms/$roomId/artifacts/$artifactId/content", range)

/** GET [path] as raw bytes with the given `Range` header, accepting any media type. */
suspend fun MessengerApi.rangedBytes(path: String, range: String): HTTPResponse =
    client.sendRaw(
        Endpoint(
            HTTPMethod.Get, path, NoContent.serializer(),
            headers = mapOf("Range" to range), accept = "*/*",
        ),
    )

/** Upload a visual artifact's JPEG poster and return the updated artifact. */
suspend fun MessengerApi.artifactPoster(roomId: String, artifactId: String, jpeg: ByteArray): RoomArtifact =
    client.send(
        Endpoint(
            HTTPMethod.Put,
            "/rooms/$roomId/artifacts/$artifactId/poster",
            RoomArtifact.serializer(),
            body = RequestBody.Bytes(jpeg, POSTER_TYPE),
            timeout = OkHttpTransport.uploadDeadline,
        ),
    )
