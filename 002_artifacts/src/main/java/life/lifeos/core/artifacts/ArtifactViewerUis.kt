package life.lifeos.core.artifacts

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.ArtifactViewerUi
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.UiView
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.artifactUi

/**
 * The loaded viewer UIs, kept in memory and in the persistent store.
 *
 * Revalidation never discards what is on screen: a failed refresh keeps the stored rendering,
 * and only when there is nothing stored does the caller get null.
 */
class ArtifactViewerUis(
    private val api: MessengerApi,
    private val store: ViewerUiStore,
    private val logger: Logger,
) {
    private val known = MemoryLru<String, ArtifactViewerUi>(capacity = KNOWN)

    // Keys whose request failed with `artifact_ui_unavailable`; they are not requested again
    // for the rest of the process lifetime.
    private val unavailable = ConcurrentHashMap.newKeySet<String>()

    fun cached(artifactId: String, language: String): ArtifactViewerUi? = known.get(key(artifactId, language))

    /** The persisted representation for a warm first paint; null when nothing is stored yet. */
    suspend fun load(artifactId: String, language: String): ArtifactViewerUi? {
        val key = key(artifactId, language)
        known.get(key)?.let { return it }
        return withContext(Dispatchers.IO) { store.read(artifactId, language) }?.also { known.set(key, it) }
    }

    /**
     * A fresh representation, or the stored one when the server has nothing newer or the
     * request fails; null for keys known to be unavailable and when nothing is stored.
     *
     * Failures other than cancellation are logged and fall back to `shown`; cancellation is
     * rethrown without marking the key unavailable.
     */
    suspend fun refresh(
        roomId: String,
        artifactId: String,
        language: String,
    ): ArtifactViewerUi? {
        val key = key(artifactId, language)
        // Known-unavailable keys return null even when a stored rendering exists, and the store is
        // not read.
        if (key in unavailable) return null
        // Loaded first so its revision can be sent as `ifRevision` and it stays as the fallback.
        val shown = load(artifactId, language)
        return try {
            val fresh =
                api.artifactUi(roomId, artifactId, revision = shown?.uiRevision, language = language)
                    ?: return shown
            // Stored before the memory cache; if the write throws, memory keeps the older entry
            // and `shown` is returned.
            withContext(Dispatchers.IO) { store.write(artifactId, language, fresh) }
            known.set(key, fresh)
            fresh
        } catch (t: CancellationException) {
            throw t
        } catch (t: Exception) {
            val error = ApiError.wrap(t)
            // Only this code blocks a key; other failures are retried on the next refresh.
            if (error.code == UNAVAILABLE) unavailable += key
            logger.warning(
                "artifact_viewer_ui_failed",
                mapOf(
                    "artifact" to artifactId,
                    "reason" to error.logReason,
                    "kept" to (shown != null).toString(),
                ),
            )
            shown
        }
    }

    /** Drops the in-memory cache and the set of unavailable keys. */
    fun forget() {
        // Persisted renderings are kept, so `load` can still warm the cache afterwards.
        known.clear()
        unavailable.clear()
    }

    /**
     * For example, artifact "a1" and language "en" give "a1:en".
     */
    private fun key(
        artifactId: String,
        language: String,
    ) = "$artifactId:$language"

    companion object {
        private const val UNAVAILABLE = "artifact_ui_unavailable"
        private const val KNOWN = 64

        /**
         * The artifact the sheet shows: identical to the listed one, with `view` set to the
         * viewer-UI rendering, or cleared when there is none.
         */
        fun shown(
            artifact: RoomArtifact,
            viewer: ArtifactViewerUi?,
        ): RoomArtifact =
            artifact.copy(
                ui = viewer?.let { UiView(it.fallbackText, it.library, it.origin, it.program, it.tree) },
            )
    }
}
