package life.lifeos.desktop.voice

import com.sun.jna.platform.unix.X11
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach
import life.lifeos.core.observability.Logger

/**
 * The talk hotkey on Linux/X11: the chord is grabbed on the root window (`XGrabKey`, through JNA's
 * `X11`) and key presses are read back from the display, whichever window has focus.
 *
 * If another client already holds the combination the grab is given back and the hold reports it
 * as taken. Under Wayland, or without a display, only the window's own key handling works.
 */
class X11Hotkey(
    private val logger: Logger,
) : GlobalHotkey {

    override fun register(onPress: () -> Unit): HotkeyHold {
        // Either variable counts as Wayland, so even with DISPLAY set the hotkey stays
        // window-only.
        val wayland = System.getenv("WAYLAND_DISPLAY") != null ||
            System.getenv("XDG_SESSION_TYPE") == "wayland"
        if (wayland || System.getenv("DISPLAY").isNullOrEmpty()) {
            logger.info("voice_hotkey_window_only", mapOf("reason" to if (wayland) "wayland" else "no_display"))
            return HotkeyHold.WindowOnly
        }
        return hotkeyThread("linux", logger) { held -> grab(held, onPress) }
    }

    private fun grab(held: CompletableFuture<HotkeyHold>, onPress: () -> Unit) {
        val x11 = X11.INSTANCE
        val display = x11.XOpenDisplay(null)
        if (display == null) {
            logger.warning("voice_hotkey_unavailable", mapOf("os" to "linux", "reason" to "display_unreachable"))
            held.complete(HotkeyHold.WindowOnly)
            return
        }
        val root = x11.XDefaultRootWindow(display)
        // The keycode arrives as a signed byte, so it is masked to 0..255; a byte of -100 becomes
        // 156.
        val keycode = x11.XKeysymToKeycode(display, x11.XStringToKeysym("v")).toInt() and BYTE

        if (!grabbed(x11, display, root, keycode)) {
            // Another client holds the combination; give back whichever grabs did succeed.
            for (lock in LOCKS) x11.XUngrabKey(display, keycode, MODIFIERS or lock, root)
            x11.XCloseDisplay(display)
            logger.warning("voice_hotkey_unavailable", mapOf("os" to "linux", "reason" to "grabbed_elsewhere"))
            held.complete(HotkeyHold(VoiceHotkeyReach.Taken) {})
            return
        }
        logger.info("voice_hotkey_registered", mapOf("os" to "linux"))

        val released = AtomicBoolean(false)
        // Release only sets the flag; this thread sees it within one poll, about 100 ms, and does
        // the cleanup below itself.
        held.complete(HotkeyHold(VoiceHotkeyReach.Global) { released.set(true) })
        try {
            listen(x11, display, released, onPress)
        } finally {
            // The display is only ever used from this thread, so ungrab and close happen here
            // rather than in release.
            for (lock in LOCKS) x11.XUngrabKey(display, keycode, MODIFIERS or lock, root)
            x11.XCloseDisplay(display)
            logger.info("voice_hotkey_released", mapOf("os" to "linux"))
        }
    }

    /** Polls for presses until released, so the release stays prompt without a blocking read. */
    private fun listen(x11: X11, display: X11.Display, released: AtomicBoolean, onPress: () -> Unit) {
        val event = X11.XEvent()
        var lastRelease = -1L
        while (!released.get()) {
            // XNextEvent blocks when nothing is queued, so the flag would go unchecked; sleeping
            // instead keeps release prompt.
            if (x11.XPending(display) == 0) {
                Thread.sleep(POLL_MILLIS)
                continue
            }
            x11.XNextEvent(display, event)
            // Auto-repeat sends a release and a press with the same time, so such a press is
            // dropped; other events are read and dropped.
            if (event.type == X11.KeyPress || event.type == X11.KeyRelease) {
                val time = (event.readField("xkey") as X11.XKeyEvent).time.toLong()
                if (event.type == X11.KeyRelease) lastRelease = time
                else if (time != lastRelease) onPress()
            }
        }
    }

    /**
     * Grabs the chord under every lock state and reports whether X accepted it. Refusals arrive
     * asynchronously, so a temporary error handler records any `BadAccess` and `XSync` flushes the
     * requests before the handler is put back.
     */
    private fun grabbed(x11: X11, display: X11.Display, root: X11.Window, keycode: Int): Boolean {
        var refused = false
        val previous = x11.XSetErrorHandler(
            X11.XErrorHandler { _, error ->
                if (error.error_code.toInt() == X11.BadAccess) refused = true
                0
            },
        )
        // Every lock state, or Caps/Num Lock on would stop the talk hotkey firing at all.
        for (lock in LOCKS) {
            x11.XGrabKey(display, keycode, MODIFIERS or lock, root, 1, X11.GrabModeAsync, X11.GrabModeAsync)
        }
        x11.XSync(display, false)
        // The previous handler is restored only after XSync, so errors from these grabs reach this
        // handler.
        x11.XSetErrorHandler(previous)
        return !refused
    }

    private companion object {
        const val BYTE = 0xff
        const val POLL_MILLIS = 100L
        /** Ctrl+Alt+Shift — the talk chord. */
        val MODIFIERS = X11.ControlMask or X11.Mod1Mask or X11.ShiftMask
        /**
         * Four masks: no lock, Caps Lock, Mod2 (usually Num Lock), and both.
         */
        val LOCKS = listOf(0, X11.LockMask, X11.Mod2Mask, X11.Mod2Mask or X11.LockMask)
    }
}
