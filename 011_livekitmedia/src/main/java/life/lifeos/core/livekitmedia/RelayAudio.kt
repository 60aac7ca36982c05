/*
 * Declares the audio side of a relay call: route and interruption streams plus speaker control. By
 * default, interruption is derived from the boolean interrupted flow.
 */
package life.lifeos.core.livekitmedia

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import life.lifeos.core.calls.CallAudioRoute

interface RelayAudio {
    val route: Flow<CallAudioRoute>

    val interrupted: Flow<Boolean>

    val interruption: Flow<AudioInterruption>
        get() = interrupted.map { hit -> if (hit) AudioInterruption.Transient else AudioInterruption.None }

    fun setSpeaker(enabled: Boolean)

    /**
     * Defaults to true, so implementations that don't override it report focus as reclaimed.
     */
    fun reclaimFocus(): Boolean = true
}
