/*
 * Starts room audio for a call profile and returns a hold.
 */
package life.lifeos.core.livekitmedia

import life.lifeos.core.calls.CallAudioProfile

interface RoomAudio {
    fun activate(profile: CallAudioProfile): RoomAudioHold
}
