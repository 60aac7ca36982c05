package life.lifeos.desktop.window

/** One voice-tray control. */
private class VoiceTrayItem(
    val label: String,
    val enabled: Boolean,
)
