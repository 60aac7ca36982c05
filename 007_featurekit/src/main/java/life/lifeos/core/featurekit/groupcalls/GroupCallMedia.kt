package life.lifeos.core.featurekit.groupcalls

import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.livekitmedia.VideoTrackRegistry

/**
 * The media of a group call: the [MediaRooms] built against a registry, that registry
 * and the audio route, handed back together.
 */
class GroupCallMedia(
    val rooms: MediaRooms,
    val videoTracks: VideoTrackRegistry,
    val audio: CallAudio,
)

/**
 * The same registry builds the rooms and is stored, so videoTracks is the one the rooms use. The
 * rooms get the audio wrapped in CallRoomAudio.
 */
fun assembleGroupCallMedia(
    audio: CallAudio,
    registry: VideoTrackRegistry,
    rooms: (VideoTrackRegistry, CallRoomAudio) -> MediaRooms,
): GroupCallMedia = GroupCallMedia(
    rooms = rooms(registry, CallRoomAudio(audio)),
    videoTracks = registry,
    audio = audio,
)
