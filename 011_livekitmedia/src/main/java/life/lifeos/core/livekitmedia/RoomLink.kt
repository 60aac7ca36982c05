/*
 * A single room session: open joins with a url, a token and optional ICE settings, signals carries
 * events, the media setters return a Boolean, and close ends the session.
 */
package life.lifeos.core.livekitmedia

import kotlinx.coroutines.flow.Flow

/** One live room session. */
interface RoomLink {
    val signals: Flow<RoomSignal>

    /** Join [url] as [token]. */
    suspend fun open(url: String, token: String, ice: EntryIce?)

    suspend fun setMicrophone(enabled: Boolean): Boolean

    suspend fun setCamera(enabled: Boolean): Boolean

    suspend fun flipCamera(): Boolean

    suspend fun send(message: RoomMessage)

    fun snapshot(): RoomSnapshot

    fun close()
}
