package life.lifeos.core.livekitmedia

import life.lifeos.core.groupcalls.MediaRoomParticipant
import life.lifeos.core.groupcalls.MediaVideoTrack
import life.lifeos.core.livekitffi.FfiParticipant
import life.lifeos.core.livekitffi.FfiPublication
import livekit.proto.TrackSource

/**
 * Builds the room snapshot the FFI surfaces, given the current local camera
 * track. It keeps renderers for remote tracks stable: a remote track handle
 * seen in the previous snapshot reuses the renderable it had then, so each
 * report carries the SAME object the last one carried. Local video is the
 * exception: the only camera we ever resolve for ourselves is our own, so it
 * is passed in rather than looked up.
 */
internal class FfiSnapshots(
    private val camera: RenderableTrack,
    private val remoteTrack: (Long) -> RenderableTrack,
) {
    /**
     * Renderables from the previous snapshot, keyed by remote track handle. Only the last snapshot
     * is kept.
     */
    private var remote: Map<Long, RenderableTrack> = emptyMap()

    /**
     * Synchronized because each call reads and then replaces the remote map.
     */
    @Synchronized
    fun of(participants: List<FfiParticipant>): RoomSnapshot {
        val seen = HashMap<Long, RenderableTrack>()
        // The local participant comes first because false sorts before true. The stable sort keeps
        // the remote participants in their given order.
        val roster = participants.sortedBy { !it.local }.map { participant(it, seen) }
        // The old map is replaced outright, so a handle missing from this report loses its
        // renderable and gets a new one if it returns.
        remote = seen
        // Desktop cameras face the person in front of them.
        return RoomSnapshot(participants = roster, frontCamera = true)
    }

    private fun participant(
        source: FfiParticipant,
        seen: MutableMap<Long, RenderableTrack>,
    ): MediaRoomParticipant {
        val camera = source.live(TrackSource.SOURCE_CAMERA)
        val screen = source.live(TrackSource.SOURCE_SCREENSHARE)
        return MediaRoomParticipant(
            id = source.identity,
            name = source.name,
            isLocal = source.local,
            speaking = source.speaking,
            micEnabled = source.live(TrackSource.SOURCE_MICROPHONE) != null,
            cameraEnabled = camera != null,
            screenSharing = screen != null,
            camera = video(source, camera, seen),
            screen = video(source, screen, seen),
        )
    }

    private fun video(
        owner: FfiParticipant,
        publication: FfiPublication?,
        seen: MutableMap<Long, RenderableTrack>,
    ): MediaVideoTrack? {
        publication ?: return null
        val track =
            when {
                owner.local && publication.source == TrackSource.SOURCE_CAMERA -> camera
                // Local screen share never gets a renderable, though the participant is still
                // marked as sharing.
                owner.local -> return null
                else -> {
                    // A publication with no track handle reports the source as enabled but gives
                    // it no video.
                    val id = publication.track ?: return null
                    // Looks in this snapshot first, then the previous one, and creates a
                    // renderable only if the handle appears in neither.
                    seen.getOrPut(id) { remote[id] ?: remoteTrack(id) }
                }
            }
        return MediaVideoTrack(
            id = publication.sid,
            handle = VideoTrackHandle(id = publication.sid, renderable = track),
        )
    }
}
