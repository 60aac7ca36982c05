@file:JvmName("CallAudioKt")

package life.lifeos.core.callmedia

import life.lifeos.core.calls.CallAudioProfile
import life.lifeos.core.calls.CallMediaEvent

/** The plain-call ([CallAudioProfile]) convenience for [CallAudio.activate]. */
fun CallAudio.activate(
    video: Boolean,
    events: (CallMediaEvent) -> Unit = {},
): CallAudioHold = activate(
    CallAudioProfile.of(video),
    events,
)
