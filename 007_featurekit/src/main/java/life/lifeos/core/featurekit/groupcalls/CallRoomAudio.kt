/*
 * Adapts one CallAudio to both RoomAudio and RelayAudio: the route, interrupted and interruption
 * flows are each derived from its state and emit only on change, while the other calls forward to
 * it.
 */
package life.lifeos.core.featurekit.groupcalls

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.calls.CallAudioProfile
import life.lifeos.core.calls.CallAudioRoute
import life.lifeos.core.livekitmedia.AudioInterruption
import life.lifeos.core.livekitmedia.RelayAudio
import life.lifeos.core.livekitmedia.RoomAudio
import life.lifeos.core.livekitmedia.RoomAudioHold

/**
 * [CallAudio] exposed as both [RoomAudio] and [RelayAudio]: its state is
 * mapped to route and interruption flows that only emit on change.
 */
class CallRoomAudio(
    private val audio: CallAudio,
) : RoomAudio, RelayAudio {

    /**
     * States whose route is null are skipped, so collectors never receive null and keep the last
     * non-null route they saw.
     */
    override val route: Flow<CallAudioRoute> =
        audio.state.mapNotNull { it.route }.distinctUntilChanged()

    override val interrupted: Flow<Boolean> =
        audio.state.map { it.interrupted }.distinctUntilChanged()

    /**
     * Interrupted is checked first; for example, interrupted false with lasting true still maps to
     * None.
     */
    override val interruption: Flow<AudioInterruption> =
        audio.state.map { state ->
            when {
                !state.interrupted -> AudioInterruption.None
                state.lasting -> AudioInterruption.Lasting
                else -> AudioInterruption.Transient
            }
        }.distinctUntilChanged()

    override fun activate(profile: CallAudioProfile): RoomAudioHold {
        val hold = audio.activate(profile)
        // Only release is exposed, and it forwards to the hold returned by CallAudio.
        return object : RoomAudioHold { override fun release() = hold.release() }
    }

    override fun setSpeaker(enabled: Boolean) = audio.setSpeaker(enabled)

    override fun reclaimFocus(): Boolean = audio.reclaimFocus()
}
