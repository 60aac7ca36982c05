/*
 * Wraps an ApiClient with typed calls to the media routes: reading capability, creating a job,
 * fetching or cancelling one job, and paging the library. Each method builds an Endpoint from the
 * HTTP method, path, response serializer and either a body or query items, then suspends on
 * client.send. create encodes its request with contractJson and unwraps the job from the
 * AcceptedMediaJob response; the other methods return the decoded value directly.
 */
package life.lifeos.feature.studio

import life.lifeos.core.contracts.AcceptedMediaJob
import life.lifeos.core.contracts.CreateMediaJob
import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.contracts.MediaJob
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.MediaLibraryPage
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/**
 * The public media routes the Studio calls.
 */
class MediaStudioApi(private val client: ApiClient) {

    /** What this instance offers. */
    suspend fun capability(): MediaCapability = client.send(
        Endpoint(HTTPMethod.Get, "/media/capability", MediaCapability.serializer(), emptyList()),
    )

    /** Create a job and return the accepted job. */
    suspend fun create(job: CreateMediaJob): MediaJob = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/media/jobs",
            decoder = AcceptedMediaJob.serializer(),
            body = RequestBody.Json(contractJson.encodeToString(CreateMediaJob.serializer(), job).encodeToByteArray()),
        ),
    ).job

    /**
     * Returns the job with this id as the server currently reports it.
     */
    suspend fun job(id: String): MediaJob =
        client.send(Endpoint(HTTPMethod.Get, "/media/jobs/$id", MediaJob.serializer(), emptyList()))

    /**
     * Posts RequestBody.EmptyObject as the body and returns the job decoded from the response.
     */
    suspend fun cancel(id: String): MediaJob =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/media/jobs/$id/cancel",
                decoder = MediaJob.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    /** Recent accepted outputs, paged by cursor in pages of 24. */
    suspend fun library(kind: MediaKind?, cursor: String?): MediaLibraryPage = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/media/library",
            decoder = MediaLibraryPage.serializer(),
            query = listOfNotNull(
                kind?.let { URLQueryItem("kind", it.raw) },
                cursor?.let { URLQueryItem("cursor", it) },
                URLQueryItem("limit", "$LIBRARY_PAGE"),
            ),
        ),
    )

    companion object {
        // Sent as the limit query item on every library call. The kind and cursor items are
        // dropped by listOfNotNull when null, so an unfiltered first page sends only limit=24.
        const val LIBRARY_PAGE = 24
    }
}
