package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * Duration facts for voice notes and videos: audio reads it from its waveform,
 * video from its poster.
 */
class MediaDurations(
    private val posters: VideoPosters,
    private val audio: AudioSources,
) {
    /**
     * Sources other than Video and Audio yield null, and the looked-up duration itself may be
     * null.
     */
    suspend fun seconds(artifact: RoomArtifact, roomId: String, source: ArtifactFactSource): Double? = when (source) {
        ArtifactFactSource.Video -> posters.poster(artifact, roomId).duration
        ArtifactFactSource.Audio -> audio.waveform(artifact, roomId).duration
        else -> null
    }
}
