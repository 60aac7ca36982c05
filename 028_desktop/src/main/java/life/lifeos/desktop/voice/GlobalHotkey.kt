package life.lifeos.desktop.voice

import life.lifeos.core.observability.Logger
import life.lifeos.desktop.host.DesktopOs

/**
 * A global push-to-talk hotkey: [onPress] fires on each separate press of the key
 * combination no matter which window is focused, and is released with the
 * returned [HotkeyHold].
 */
fun interface GlobalHotkey {
    fun register(onPress: () -> Unit): HotkeyHold

    companion object {
        /**
         * Exhaustive over DesktopOs, so a new OS fails the build until it has a branch.
         */
        fun of(
            os: DesktopOs,
            logger: Logger,
        ): GlobalHotkey =
            when (os) {
                DesktopOs.Windows -> WindowsHotkey(logger)
                DesktopOs.Linux -> X11Hotkey(logger)
                // No global hotkey on a developer machine; only the window's
                // own hold applies.
                DesktopOs.Developer ->
                    GlobalHotkey {
                        // Nothing is registered, so onPress never fires from here and the hold
                        // needs no release work.
                        HotkeyHold.WindowOnly.also {
                            logger.info("voice_hotkey_window_only", mapOf("reason" to "developer_os"))
                        }
                    }
            }
    }
}
