package life.lifeos.core.artifacts

import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.network.ApiError

/**
 * A room's video saves. [await] suspends until the artifact is saved.
 *
 * A save that failed is remembered as [failed] until [retry] or [forget] clears it;
 * a waiting [await] then tries again.
 */
class VideoSaves(private val ranged: RangedDownloads) {
    /** Progress of saves in flight. */
    val progress: StateFlow<Map<String, Double>> get() = ranged.progress

    private val _failed = MutableStateFlow<Set<String>>(emptySet())

    /** Artifact ids whose last save attempt failed. */
    val failed: StateFlow<Set<String>> = _failed.asStateFlow()

    suspend fun await(artifact: RoomArtifact, roomId: String) {
        // A failed save suspends here until retry or forget removes this id, then tries again;
        // without this wait the loop would retry at once.
        while (!saved(artifact, roomId)) _failed.first { artifact.id !in it }
    }

    /** Clears the failure so the next [await] saves the asset again. */
    fun retry(artifactId: String) = _failed.update { it - artifactId }

    /** Clears all remembered failures. */
    fun forget() {
        _failed.value = emptySet()
    }

    private suspend fun saved(artifact: RoomArtifact, roomId: String): Boolean {
        // While the failure stands, no download is attempted.
        if (artifact.id in _failed.value) return false
        return try {
            ranged.saved(ArtifactStream(artifact, roomId))
            true
        } catch (error: ApiError) {
            // Cancellation is rethrown, not remembered as a failure.
            if (error.isCancellation) throw error
            refuse(artifact.id)
        } catch (error: IOException) {
            refuse(artifact.id)
        }
    }

    /**
     * Returns false so each catch branch can give it as the result of saved.
     */
    private fun refuse(artifactId: String): Boolean {
        _failed.update { it + artifactId }
        return false
    }
}
