/*
 * Builds desktop group call media from a fresh VideoTrackRegistry and the given audio. The lambda
 * receives the registry and room audio from assembleGroupCallMedia and builds one
 * LiveKitMediaRoomFactory over them, which backs every session, relay and voice port.
 */
package life.lifeos.core.featurekit.groupcalls

import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.livekitmedia.LiveKitMediaRoomFactory
import life.lifeos.core.livekitmedia.VideoTrackRegistry
import life.lifeos.core.observability.Logger

/**
 * Desktop group-call media over LiveKit: rooms, relay and voice sessions all
 * come from one [LiveKitMediaRoomFactory] built over the assembled registry
 * and room audio.
 */
fun liveKitGroupCallMedia(
    audio: CallAudio,
    devices: DesktopCallDevices,
    logger: Logger,
): GroupCallMedia {
    return assembleGroupCallMedia(audio, VideoTrackRegistry()) { registry, roomAudio ->
        val factory = LiveKitMediaRoomFactory(registry, roomAudio, devices, logger)
        MediaRooms(
            makeSession = factory::create,
            makeRelay = { factory.relay(roomAudio) },
            makeVoice = factory::voice,
        )
    }
}
