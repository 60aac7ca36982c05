package life.lifeos.core.livekitmedia

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.calls.CallAudioProfile
import life.lifeos.core.calls.RelayMediaSession
import life.lifeos.core.groupcalls.MediaRoomSession
import life.lifeos.core.observability.Logger
import life.lifeos.core.voicemode.AgentVoiceSession

/**
 * LiveKit-backed media room factory.
 *
 * One [FfiRuntime] and one single-threaded I/O worker are shared across every
 * session it creates.
 */
class LiveKitMediaRoomFactory(
    registry: VideoTrackRegistry,
    audio: RoomAudio,
    devices: DesktopCallDevices,
    private val logger: Logger,
) {
    private val audio: RoomAudio = audio
    /**
     * One runtime per factory, shared by the room links and the voice session.
     */
    private val runtime: FfiRuntime = FfiRuntime(devices, this.logger)
    private val ports: RoomSessionPorts =
        RoomSessionPorts(
            devices = DesktopDeviceAccess(devices),
            links = FfiRoomLinks(runtime, this.audio),
            tracks = registry,
        )

    /**
     * Limiting parallelism to 1 runs tasks one at a time on the IO pool. Every session shares it,
     * so their work never overlaps.
     */
    private val worker: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Each call builds a new session over the shared ports and worker.
     */
    fun create(): MediaRoomSession =
        LiveKitMediaRoomSession(
            ports = ports,
            logger = logger,
            worker = worker,
        )

    /**
     * A relay session over a fresh room session, sharing this factory's
     * ports and worker.
     */
    fun relay(audio: RelayAudio): RelayMediaSession =
        LiveKitRelaySession(
            room = LiveKitMediaRoomSession(ports, logger, worker),
            audio = audio,
            logger = logger,
            worker = worker,
        )

    /**
     * The agent voice session, on this factory's runtime and worker, with the
     * room audio activated for voice mode.
     */
    fun voice(): AgentVoiceSession = FfiAgentVoiceSession(runtime, this.audio.activate(CallAudioProfile.VoiceMode), worker)
}
