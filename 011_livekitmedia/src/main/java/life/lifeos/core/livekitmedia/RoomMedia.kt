/*
 * Manages the local microphone and camera tracks for a joined room and keeps them in step with
 * device choices. join stores the room and collects chosen devices on an IO scope that logs
 * failures without cancelling its other work. Each choice goes to sound and camera. A failed
 * camera switch stops the camera, mutes its published track, and signals a problem followed by a
 * change. setMicrophone and setCamera publish a track the first time it is enabled and afterwards
 * only mute or unmute it. close cancels the watching and then closes the camera, microphone and
 * sound.
 */
package life.lifeos.core.livekitmedia

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import life.lifeos.core.callmedia.ChosenDevices
import life.lifeos.core.groupcalls.GroupCallNotice
import life.lifeos.core.livekitffi.FfiLocalTrack
import life.lifeos.core.livekitffi.FfiRoom
import life.lifeos.core.observability.Logger
import livekit.proto.TrackPublishOptions
import livekit.proto.TrackSource

internal class RoomMedia(
    private val sound: RoomSound,
    val camera: RoomCamera,
    private val logger: Logger,
    private val signal: (RoomSignal) -> Unit,
) : AutoCloseable {
    private val failures = CoroutineExceptionHandler { _, cause ->
        logger.error("livekit_device_follow_failed", cause)
    }
    private val watching = CoroutineScope(SupervisorJob() + Dispatchers.IO + failures)

    private var microphone: FfiLocalTrack? = null
    private var published: FfiLocalTrack? = null
    /**
     * Written by join and read by follow on an IO thread, so it is volatile; follow skips muting
     * while it is still null.
     */
    @Volatile
    private var room: FfiRoom? = null

    fun join(joined: FfiRoom, chosen: Flow<ChosenDevices>) {
        room = joined
        watching.launch { chosen.collect(::follow) }
    }

    suspend fun setMicrophone(room: FfiRoom, enabled: Boolean): Boolean {
        val current = microphone
        // Once a microphone track exists, enabling or disabling only mutes it, and the result is
        // whatever mute returns.
        if (current != null) return room.mute(current, TrackSource.SOURCE_MICROPHONE, !enabled)
        // Disabling before any track was made needs nothing published and counts as success.
        if (!enabled) return true
        return sound.microphoneTrack().let { created ->
            microphone = created
            room.publish(created, TrackPublishOptions(source = TrackSource.SOURCE_MICROPHONE))
            sound.recording = true
            true
        }
    }

    suspend fun setCamera(room: FfiRoom, enabled: Boolean): Boolean {
        if (!enabled) {
            camera.stop()
            return published?.let { room.mute(it, TrackSource.SOURCE_CAMERA, true) } ?: true
        }
        val video = camera.start() ?: return false
        published?.let { return room.mute(it, TrackSource.SOURCE_CAMERA, false) }
        room.publish(video, TrackPublishOptions(source = TrackSource.SOURCE_CAMERA))
        published = video
        return true
    }

    override fun close() {
        watching.cancel()
        camera.close()
        microphone?.close()
        sound.close()
    }

    // When the camera cannot switch to the chosen device, stop and mute it and report the failure.
    private fun follow(chosen: ChosenDevices) {
        sound.use(chosen)
        if (!camera.follow(chosen.camera)) {
            camera.stop()
            published?.let { track -> room?.mute(track, TrackSource.SOURCE_CAMERA, true) }
            signal(RoomSignal.Problem(GroupCallNotice.CameraFailed))
            signal(RoomSignal.Changed)
        }
    }
}
