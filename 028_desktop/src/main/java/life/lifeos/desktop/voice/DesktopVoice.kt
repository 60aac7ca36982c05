package life.lifeos.desktop.voice

import androidx.compose.ui.input.key.KeyEvent
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import life.lifeos.core.callmedia.VoiceChime
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.featurekit.voicemode.VoiceHotkey
import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach
import life.lifeos.core.featurekit.voicemode.microphoneBusy
import life.lifeos.core.featurekit.voicemode.wakeLanguage
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.navigation.voiceModeOffered
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoiceModeRuntime
import life.lifeos.core.voicemode.wake.WakeConditions
import life.lifeos.core.voicemode.wake.WakeEngine
import life.lifeos.core.voicemode.wake.WakeModelStore
import life.lifeos.core.voicemode.wake.WakeWordListener
import life.lifeos.core.voicemode.wake.WakeWordSwitch
import life.lifeos.desktop.window.DesktopWindowModel

/**
 * How voice mode runs on the desktop — the host layer the shared voice logic can't
 * be, because each part is native.
 *
 * Three things it adds to the shared code:
 *  - The global hotkey that works outside every window — [GlobalHotkey].
 *  - The microphone and decoder for the wake phrase —
 *    [LineWakeMicrophone], [VoskRecognizers]. The engine and the listener around
 *    them are shared.
 *  - Keeping the machine awake while a turn is active — [AwakeDuringTalk].
 *
 * The conditions it decides on are shared: `voiceModeOffered` for whether the
 * feature may run, `microphoneBusy` for whether it should wait, and the wake language.
 */
internal class DesktopVoice(
    private val shell: ShellComposition,
    private val window: DesktopWindowModel,
    private val host: DesktopVoiceHost,
) {
    private val services = shell.services

    private val logger = services.logger.child("voice-desktop")

    /** Null when the services provide no voice mode. */
    val center: VoiceModeCenter? = services.voiceMode

    private var lastPress = 0L

    /**
     * Where the hotkey currently listens. When it is [VoiceHotkeyReach.Global],
     * [onWindowKey] leaves the key alone so one press doesn't toggle a turn twice.
     */
    @Volatile private var reach = VoiceHotkeyReach.WindowOnly

    /** Hands-free listening for as long as the desktop window is open. */
    fun start() {
        // Without voice mode, neither the hotkey, the keep-awake hold nor the wake listener is set
        // up.
        val voice = center ?: return

        holdHotkey()
        keepAwake(voice)
        listenForPhrase(voice)
    }

    /**
     * Holds the global hotkey while voice mode is offered. A press is handed to
     * [press]; where the hotkey reaches is kept in [reach] and published to the
     * hands-free state.
     */
    private fun holdHotkey() {
        val use = HotkeyUse(
            press = { press(VoiceModeTrigger.Hotkey) },
            reached = { held ->
                reach = held
                services.handsFree.hotkey.value = VoiceHotkey(keys = "Ctrl+Alt+Shift+V", reach = held)
            },
        )

        // Held on the IO dispatcher for as long as voice mode is offered.
        shell.scopes.main.launch {
            val hotkey = GlobalHotkey.of(host.os, logger)
            // The hotkey is held only while voiceModeOffered is true.
            hotkey.holdWhile(shell.voiceModeOffered, Dispatchers.IO, use)
        }
    }

    /**
     * Whether a window key press should toggle a turn.
     *
     * True when the event is the hotkey, voice mode is available and the global
     * hotkey is *not* hooked in: otherwise the key would also flow through the focused
     * window, which would double the press.
     */
    fun onWindowKey(event: KeyEvent): Boolean {
        val voice = center ?: return false
        // The global hook has already seen this key, so taking it again would toggle twice.
        if (reach == VoiceHotkeyReach.Global) return false
        if (!VoiceHotkeyKeys.matches(event)) return false
        if (!available(voice)) return false

        press(VoiceModeTrigger.Hotkey)
        return true
    }

    /** Toggles voice mode from the tray. */
    fun toggleFromTray() {
        press(VoiceModeTrigger.Shortcut)
    }

    /** A press from anywhere on the desktop: start a turn, or end the one in progress. */
    private fun press(trigger: VoiceModeTrigger) {
        val voice = center ?: return
        // Checked before the repeat window, so a press that can't toggle doesn't hold back the
        // next one.
        if (!available(voice)) return

        // Presses repeated within a second of the last one are ignored.
        val now = System.nanoTime()
        // Presses can come from the global hotkey's IO thread, the window and the tray, so the
        // check and the update must happen together.
        synchronized(this) {
            // Zero means no press has been taken yet, so the first press always passes. An ignored
            // press leaves lastPress unchanged: presses at 0 s, 0.6 s and 1.1 s start, skip, then
            // toggle again.
            if (lastPress != 0L && now - lastPress < REPEAT_NANOS) return
            lastPress = now
        }

        shell.scopes.main.launch {
            // The state is read when the coroutine runs, not at press time, so the toggle follows
            // the latest state.
            if (voice.state.value.isActive) {
                voice.end()
            } else {
                // The window is brought forward first so the turn that starts has a visible
                // window.
                window.show()
                shell.talk.start(trigger)
            }
        }
    }

    /** Whether a turn may be toggled: one is active, or the server offers voice mode. */
    private fun available(center: VoiceModeCenter): Boolean =
        center.state.value.isActive ||
            services.features.has(ServerFeature.VoiceMode)

    /** Keeps the machine awake for the length of every turn, however it was reached. */
    private fun keepAwake(center: VoiceModeCenter) {
        val awake = AwakeDuringTalk.of(
            host.os,
            services.localizer.text(StringKeys.voiceModeBarTitle),
            logger,
        )

        shell.scopes.main.launch {
            // distinctUntilChanged means hold and release run only when a turn starts or ends, not
            // on every state change during it.
            center.state.map { it.isActive }.distinctUntilChanged().collect { talking ->
                if (talking) awake.hold() else awake.release()
            }
        }
    }

    /**
     * Listens for the wake phrase while the shared conditions allow it, and starts a
     * turn when it is heard.
     */
    private fun listenForPhrase(center: VoiceModeCenter) {
        val wakeLogger = logger.child("wake-word")
        val root = host.models.toFile()

        val engine = WakeEngine(
            models = WakeModelStore(root, HttpWakeDownloads(), wakeLogger),
            recognizers = VoskRecognizers(),
            microphone = LineWakeMicrophone(),
        )

        val listener = WakeWordListener(
            engine = engine,
            switch = WakeWordSwitch(host.store),
            logger = wakeLogger,
        )

        // Played when the wake phrase is heard, before the turn starts.
        val chime = VoiceChime(logger)

        listener.run(
            runtime = VoiceModeRuntime(
                scope = shell.scopes.main,
                io = Dispatchers.IO,
            ),
            conditions = combine(
                shell.voiceModeOffered,
                window.active,
                services.microphoneBusy(),
                services.wakeLanguage(),
            ) { allowed, active, busy, language ->
                WakeConditions(allowed, active, busy, language)
            },
            heard = {
                withContext(Dispatchers.IO) { chime.play(rising = true) }

                shell.talk.start(VoiceModeTrigger.WakeWord)

                // The listener stands by until the turn is active, for at most
                // [START_WAIT], so a second phrase can't start a second turn meanwhile.
                withTimeoutOrNull(START_WAIT) {
                    // If the turn never becomes active, this returns null after START_WAIT and the
                    // listener resumes.
                    center.state.first { it.isActive }
                }
            },
        )

        // Published after run is called, so whatever reads the hands-free state sees a listener
        // that is already running.
        services.handsFree.wakeWord.value = listener
    }

    private companion object {
        /**
         * One second in nanoseconds, matched against System.nanoTime differences.
         */
        const val REPEAT_NANOS = 1_000_000_000L

        /** How long a heard wake phrase waits for its turn to become active. */
        val START_WAIT = 15.seconds
    }
}
