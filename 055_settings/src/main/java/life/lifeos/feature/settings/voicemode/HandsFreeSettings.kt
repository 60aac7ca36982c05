package life.lifeos.feature.settings.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.device.rememberMicrophoneAccess
import life.lifeos.core.voicemode.wake.WakeFailureReason
import life.lifeos.core.voicemode.wake.WakeModel
import life.lifeos.core.voicemode.wake.WakeWordListener
import life.lifeos.core.voicemode.wake.WakeWordStatus

/**
 * The two hands-free card groups: the global hotkey and the wake word. Each is shown only when
 * the app services provide it for this device.
 */
@Composable
fun HandsFreeSettings() {
    val services = LocalAppServices.current

    // A null value leaves the matching card out.
    val hotkey = services.handsFree.hotkey.collectAsStateWithLifecycle().value
    val wake = services.handsFree.wakeWord.collectAsStateWithLifecycle().value

    if (hotkey != null) {
        HotkeyCard(hotkey)
    }

    if (wake != null) {
        // The model may be null for this locale; the card then gets no on-device model state.
        WakeWordSection(wake, WakeModel.of(services.preferences.locale.rawValue))
    }
}

/**
 * The wake-word card. The one thing it does that's more than plumbing is the **permission round
 * trip**: turning it on without the microphone grant requests the microphone instead of switching
 * the listener on, holding the intent in `awaiting` meanwhile; resuming the screen with the grant in
 * place finishes it. Toggling off goes straight through.
 *
 * A refused request is shown as `Failed(Microphone)` until the next toggle; otherwise the listener's
 * own status is shown.
 */
@Composable
private fun WakeWordSection(wake: WakeWordListener, model: WakeModel?) {
    val on by wake.switch.enabled.collectAsStateWithLifecycle()
    val status by wake.status.collectAsStateWithLifecycle()

    // Set when the user turned it on but the microphone was not granted yet; cleared when the
    // grant lands or the request is refused.
    var awaiting by remember { mutableStateOf(false) }

    // Set when the microphone request was refused; cleared on the next toggle.
    var refused by remember { mutableStateOf(false) }

    // Called when the microphone request is refused.
    val microphone = rememberMicrophoneAccess {
        awaiting = false
        refused = true
    }

    // On resume, finish a pending enable once the grant is in place.
    LifecycleResumeEffect(awaiting) {
        // Keyed on awaiting, so while an enable is pending every resume checks the grant again.
        if (awaiting && microphone.granted()) {
            awaiting = false
            wake.switch.set(true)
        }

        // Nothing to undo on pause; a pending enable survives pauses and waits for the next
        // resume.
        onPauseOrDispose {}
    }

    val onToggle = remember(microphone, wake) {
        { want: Boolean ->
            refused = false
            // Only enabling needs the microphone; turning off, or on with the grant already held,
            // sets the switch directly.
            if (want && !microphone.granted()) {
                awaiting = true
                microphone.request()
            } else {
                wake.switch.set(want)
            }
        }
    }

    // A refused request outranks the listener's own status.
    val shown =
        if (refused) WakeWordStatus.Failed(WakeFailureReason.Microphone) else status

    // Keyed on status as well as model, so installed() is asked again whenever the listener's
    // status changes; a null model gives a null device.
    val device =
        remember(model, status) { model?.let { if (wake.installed(it)) WakeModelOnDevice.Ready else WakeModelOnDevice.Missing(it.bytes) } }

    WakeWordCard(WakeWordView(on, shown, device), onToggle)
}
