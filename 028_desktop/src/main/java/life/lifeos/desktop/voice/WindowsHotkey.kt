package life.lifeos.desktop.voice

import com.sun.jna.Native
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinUser
import java.util.concurrent.CompletableFuture
import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach
import life.lifeos.core.observability.Logger

/**
 * The talk hotkey on Windows — `RegisterHotKey` via JNA (`user32`): a system-level chord delivered
 * to this process no matter which window has focus.
 *
 * If another program holds the combination, registration fails and the hold reports it as taken
 * rather than claiming it worked.
 */
class WindowsHotkey(
    private val logger: Logger,
) : GlobalHotkey {

    override fun register(onPress: () -> Unit): HotkeyHold =
        hotkeyThread("windows", logger) { held -> listen(held, onPress) }

    private fun listen(held: CompletableFuture<HotkeyHold>, onPress: () -> Unit) {
        val user32 = User32.INSTANCE
        if (!user32.RegisterHotKey(null, ID, MODIFIERS, VK_V)) {
            // The error code is read straight after the failed call, before another native call
            // can replace it.
            val code = Native.getLastError()
            logger.warning("voice_hotkey_unavailable", mapOf("os" to "windows", "code" to code.toString()))
            val reach = if (code == ERROR_HOTKEY_ALREADY_REGISTERED) {
                VoiceHotkeyReach.Taken
            } else {
                // Any other failure of the same call leaves only the window's own key handling.
                VoiceHotkeyReach.WindowOnly
            }
            // Nothing was registered, so release has nothing to undo.
            held.complete(HotkeyHold(reach) {})
            return
        }
        logger.info("voice_hotkey_registered", mapOf("os" to "windows"))

        // A hotkey belongs to the thread that registered it, so releasing posts WM_QUIT to this
        // thread's loop, which then unregisters it.
        val thread = Kernel32.INSTANCE.GetCurrentThreadId()
        held.complete(
            HotkeyHold(VoiceHotkeyReach.Global) {
                // Released from any thread; WM_QUIT makes GetMessage return 0 on the loop thread,
                // which ends the loop below.
                user32.PostThreadMessage(thread, WM_QUIT, WinDef.WPARAM(0), WinDef.LPARAM(0))
            },
        )

        try {
            val message = WinUser.MSG()
            // GetMessage returns -1 on error, which ends the loop too; either way finally
            // unregisters on this same thread.
            while (user32.GetMessage(message, null, 0, 0) > 0) {
                // Other thread messages and other hotkey ids are ignored.
                if (message.message == WM_HOTKEY && message.wParam.toInt() == ID) {
                    onPress()
                }
            }
        } finally {
            user32.UnregisterHotKey(null, ID)
            logger.info("voice_hotkey_released", mapOf("os" to "windows"))
        }
    }

    private companion object {
        /**
         * The same id ties together registering, the WM_HOTKEY check and unregistering.
         */
        const val ID = 0x4C56
        const val MOD_ALT = 0x0001
        const val MOD_CONTROL = 0x0002
        const val MOD_SHIFT = 0x0004
        /**
         * Without MOD_NOREPEAT, holding the chord would fire onPress again on every key repeat.
         */
        const val MOD_NOREPEAT = 0x4000
        const val MODIFIERS = MOD_CONTROL or MOD_ALT or MOD_SHIFT or MOD_NOREPEAT
        const val VK_V = 0x56
        /** What Windows answers a combination somebody else already owns. */
        const val ERROR_HOTKEY_ALREADY_REGISTERED = 0x581

        const val WM_HOTKEY = 0x0312
        const val WM_QUIT = 0x0012
    }
}
