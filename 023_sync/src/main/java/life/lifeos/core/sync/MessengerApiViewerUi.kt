package life.lifeos.core.sync

import life.lifeos.core.contracts.ArtifactViewerUi
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod

/**
 * Returns null only when a revision was given and the server answered 304.
 */
suspend fun MessengerApi.artifactUi(
    roomId: String,
    artifactId: String,
    revision: String?,
    language: String,
): ArtifactViewerUi? =
    viewerUi(
        path = "/rooms/$roomId/artifacts/$artifactId/ui",
        revision = revision,
        language = language,
    )

/** Execution input viewer — same contract as the artifact viewer. */
suspend fun MessengerApi.executionInputUi(
    executionId: String,
    revision: String?,
    language: String,
): ArtifactViewerUi? =
    viewerUi(
        path = "/executions/$executionId/input/ui",
        revision = revision,
        language = language,
    )

private suspend fun MessengerApi.viewerUi(
    path: String,
    revision: String?,
    language: String,
): ArtifactViewerUi? =
    // Conditional fetch with an explicit Accept-Language header.
    unlessUnchanged(
        endpoint = Endpoint(HTTPMethod.Get, path, ArtifactViewerUi.serializer(), emptyList()),
        revision = revision,
        headers = mapOf(ACCEPT_LANGUAGE to language),
    )

private const val ACCEPT_LANGUAGE = "Accept-Language"
private const val IF_NONE_MATCH = "If-None-Match"
private const val NOT_MODIFIED = 304

/**
 * 304-honoring ETag fetch. Returns the decoded body, or null when the
 * server reports the held revision is still current
 * (`If-None-Match: "rev"` held → 304, no body).
 */
suspend fun <T> MessengerApi.unlessUnchanged(
    endpoint: Endpoint<T>,
    revision: String?,
    headers: Map<String, String> = emptyMap(),
): T? {
    // This replaces the endpoint's own headers. The revision goes out as a quoted ETag (abc
    // becomes "abc") and overrides any If-None-Match in headers. A null revision adds no header.
    val merged =
        endpoint.copy(
            headers = headers + listOfNotNull(revision?.let { IF_NONE_MATCH to "\"$it\"" }),
        )
    return try {
        client.send(merged)
    } catch (error: ApiError.UnexpectedStatus) {
        // A 304 counts as "unchanged" only when a revision was sent. Without one it is rethrown
        // like any other unexpected status.
        if (error.status == NOT_MODIFIED && revision != null) null else throw error
    }
}
