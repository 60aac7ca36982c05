package life.lifeos.feature.settings.voicemode

import life.lifeos.core.voicemode.wake.WakeWordStatus

/**
 * The wake-word panel's view of the device-side subsystem.
 * `model` is the asset's on-device state; `status` is the subsystem's own
 * state.
 */
data class WakeWordView(
    val enabled: Boolean,
    val status: WakeWordStatus,
    val model: WakeModelOnDevice?,
)
