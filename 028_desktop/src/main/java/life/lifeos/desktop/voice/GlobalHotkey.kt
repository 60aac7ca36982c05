package life.lifeos.desktop.voice

import life.lifeos.core.observability.Logger
import life.lifeos.desktop.host.DesktopOs
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.concurrent.thread
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext
import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach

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

private const val HOTKEY_WAIT_SECONDS = 5L
private const val RELEASE_WAIT_MILLIS = 2_000L

/**
 * Holds the OS hotkey while [offered] says yes, registering when it turns on and
 * releasing when it turns off.
 */
suspend fun GlobalHotkey.holdWhile(offered: Flow<Boolean>, io: CoroutineContext, use: HotkeyUse) {
    // distinctUntilChanged keeps a repeated true from registering again. collectLatest cancels the
    // running hold as soon as the value changes, and that cancellation is what releases it.
    offered.distinctUntilChanged().collectLatest { on -> if (on) hold(io, use) }
}

private suspend fun GlobalHotkey.hold(io: CoroutineContext, use: HotkeyUse) {
    // Kept outside runCatching so a hotkey registered just before cancellation is still released.
    var held: HotkeyHold? = null
    val failure = runCatching {
        withContext(io) { held = register(use.press) }
        held?.let { use.reached(it.reach) }
        // This never returns normally, so the hold ends only by an exception, cancellation
        // included. runCatching catches it so release runs first.
        awaitCancellation()
    }.exceptionOrNull()
    // NonCancellable lets release and the in-window report run inside a coroutine that is already
    // cancelled.
    held?.let { taken ->
        withContext(NonCancellable + io) {
            taken.release()
            use.reached(VoiceHotkeyReach.WindowOnly)
        }
    }
    // Rethrows whatever ended the hold, so cancellation still reaches collectLatest.
    throw failure ?: return
}

/**
 * Runs a hotkey adapter behind a hard registration deadline. The adapter's platform
 * release is attached as soon as it exists; even a late registration is closed, while
 * the caller continues in-window after [HOTKEY_WAIT_SECONDS].
 */
fun hotkeyThread(
    os: String,
    logger: Logger,
    listen: (CompletableFuture<HotkeyHold>) -> Unit,
): HotkeyHold {
    val held = CompletableFuture<HotkeyHold>()
    // Daemon, so a listener that never returns cannot keep the JVM alive.
    val worker = thread(name = "voice-hotkey", isDaemon = true) {
        try {
            listen(held)
        } catch (failure: LinkageError) {
            logger.warning(
                "voice_hotkey_unavailable",
                mapOf("os" to os, "reason" to "native_unusable", "detail" to failure.javaClass.simpleName),
            )
            held.complete(HotkeyHold.WindowOnly)
        }
    }
    val hold = try {
        held.get(HOTKEY_WAIT_SECONDS, TimeUnit.SECONDS)
    } catch (timeout: TimeoutException) {
        // A registration that finishes after the deadline is released at once rather than left
        // registered.
        held.thenAccept(::releaseLate)
        logger.warning("voice_hotkey_unavailable", mapOf("os" to os, "reason" to "timeout"))
        return HotkeyHold.WindowOnly
    }
    return HotkeyHold(hold.reach) {
        hold.release()
        // Bounded wait for the listener thread to exit after its release.
        worker.join(RELEASE_WAIT_MILLIS)
    }
}

private fun releaseLate(late: HotkeyHold) = late.release()
