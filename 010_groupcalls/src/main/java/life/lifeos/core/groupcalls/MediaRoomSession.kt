package life.lifeos.core.groupcalls

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.MediaServerAccess

/** Owns one media room session for a call. */
interface MediaRoomSession {
    /** Room state the UI renders the stage from. */
    val room: StateFlow<MediaRoomState>

    /** Local devices prepared for the room. */
    val devices: StateFlow<LocalDevices>

    /** Out-of-band room events (notices, room end) for this session. */
    val events: Flow<MediaRoomEvent>

    /** Opens local devices for the given media.
     *  Failures are reported as [MediaRoomFailure]. */
    suspend fun prepare(media: CallMedia): LocalDevices

    /** Connects and publishes prepared devices. */
    suspend fun connect(access: MediaServerAccess)

    /** Microphone toggle from in-call controls. */
    suspend fun setMicrophone(enabled: Boolean)

    /**
     * Camera toggle from in-call controls, the counterpart of setMicrophone.
     */
    suspend fun setCamera(enabled: Boolean)

    /**
     * Camera switch from in-call controls; the same room connection is kept.
     */
    suspend fun switchCamera()

    /** Disconnects and releases everything. */
    fun leave()
}
