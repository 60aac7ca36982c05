package life.lifeos.desktop.window

/** One voice-tray control. */
internal class VoiceTrayItem(
    val label: String,
    val enabled: Boolean,
)
