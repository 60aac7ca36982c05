/*
 * Abstracts the media stack behind a call: prepare sets up ICE and video, the offer and answer
 * methods exchange offer and answer strings, addRemote feeds in remote candidates, and events
 * reports candidates, connection and route changes.
 */
package life.lifeos.core.calls

import kotlinx.coroutines.flow.Flow
import life.lifeos.core.contracts.CallIce
import life.lifeos.core.contracts.CallSignalIceCandidate

interface CallMediaEngine {
    val events: Flow<CallMediaEvent>

    // A non-null result names what keeps this engine from running a call.
    fun blocker(): CallMediaFailure? = null

    suspend fun prepare(ice: CallIce, video: Boolean)

    suspend fun makeOffer(): String?

    suspend fun restartOffer(): String? = null

    suspend fun answer(offer: String): String?

    suspend fun accept(answer: String)

    suspend fun addRemote(candidate: CallSignalIceCandidate)

    fun setMicrophone(enabled: Boolean)

    fun setCamera(enabled: Boolean): Boolean

    fun switchCamera()

    fun setSpeaker(enabled: Boolean) = Unit

    fun close()

    suspend fun released() = Unit
}
