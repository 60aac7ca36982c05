package life.lifeos.core.calls

import kotlinx.coroutines.flow.Flow
import life.lifeos.core.contracts.MediaServerAccess

/**
 * The media layer behind a relayed call: it connects through a media
 * server, reports what happens as [RelayMediaEvent]s and takes the
 * local device controls.
 */
interface RelayMediaSession {
    val events: Flow<RelayMediaEvent>
    /**
     * The only suspending member; the device controls and leave are plain calls that return
     * without suspending.
     */
    suspend fun connect(access: MediaServerAccess, devices: RelayDevices)
    fun setMicrophone(enabled: Boolean)
    fun setCamera(enabled: Boolean)
    fun switchCamera()
    fun setSpeaker(enabled: Boolean)
    fun leave()
}
