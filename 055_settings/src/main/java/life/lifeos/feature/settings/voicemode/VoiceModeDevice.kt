package life.lifeos.feature.settings.voicemode

/**
 * The device facts the voice settings surface: whether to show the
 * background-call hint, and how to open the app's settings, if possible.
 */
class VoiceModeDevice(
    val backgroundHint: Boolean,
    val openAppSettings: (() -> Unit)?,
)
