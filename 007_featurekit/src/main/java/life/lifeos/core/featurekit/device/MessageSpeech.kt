package life.lifeos.core.featurekit.device

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import life.lifeos.core.artifacts.LocalAudioEvents
import life.lifeos.core.artifacts.LocalAudioPlayer
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

// Play the server's recording of a message, or have the device speak it when
// there isn't one.
//
// Exactly one reading is current, either a file playing here or a sentence the
// device is speaking. A press on the current message toggles it; a press on
// another message stops the current one first. While a recording holds the
// sound device (rule Silent), a press is only logged.
class MessageSpeech(
    private val device: SpeechReader,
    private val ports: MessageSpeechPorts,
    private val logger: Logger,
) {
    /** What we know on our own; the device's is taken live, see [merged]. */
    private val own = MutableStateFlow(Own())

    private val files = SpeechFiles(ports.directory, ports.scope, ports.io)

    /**
     * Seeded with current() so the first value already reflects both sides. own has to be declared
     * above this line, since current() reads it during construction.
     */
    val state: StateFlow<MessageSpeechState> = combine(own, device.state, ::merged).stateIn(ports.scope, SharingStarted.Eagerly, current())

    /** Who is waiting for a file and who, by now, owns the player. */
    private var generation = 0
    private var preparing: Job? = null
    private var recording: Recording? = null

    init {
        // Step aside whenever another sound starts.
        ports.scope.launch { ports.output.others.collect { yieldToOtherSound() } }
    }

    constructor(
        device: SpeechReader,
        services: AppServices,
        open: (File, LocalAudioEvents) -> LocalAudioPlayer,
    ) : this(
        device,
        MessageSpeechPorts(
            MessageSpeechApi(services.api),
            File(services.cacheDirectory, "message-speech"),
            services.mainScope,
            services.sync.io,
            OtherSounds(
                services.artifacts.services.playback.state,
                services.artifacts.services.playback::pause,
                services.voiceMode?.state,
                services.microphoneUse.recordings,
            ).output(open),
        ),
        services.logger.child("message-speech"),
    )

    fun press(message: SpokenMessage) {
        // A recording holds the sound device: the press is only logged.
        if (ports.output.rule() == SoundRule.Silent) {
            heldByRecording(message)
            return
        }

        val now = current()
        if (now.reading == message.messageId) return pressAgain(now)

        // Stops whatever is there before anything is asked of the server.
        stop()

        // Taken after stop() has raised generation, so this press owns the player until the next
        // stop(). Each press bumps it by one, so 3 presses leave owners 1, 2 and 3, and only 3
        // still matches.
        val owner = generation
        own.value = Own(reading = message.messageId, phase = SpeechPhase.Preparing)
        // The icon shows Preparing before the fetch starts.
        preparing = ports.scope.launch { prepare(owner, message) }
    }

    fun stop() {
        generation += 1
        preparing?.cancel()
        preparing = null

        release()
        // The device is stopped only when it is reading for us.
        if (own.value.onDevice) device.stop()

        // With the defaults, merged shows no reading and no position.
        own.value = Own()
    }

    /** A device reading cannot be paused, so it stops; our own player pauses. */
    fun yieldToOtherSound() {
        // Our own player may be Preparing or Paused. pause() ignores both.
        if (own.value.onDevice) return stop()

        pause()
    }

    /**
     * [yieldToOtherSound] for a voice note, except that a reading still
     * waiting for its file is dropped.
     */
    fun yieldToVoiceNote() {
        if (own.value.phase != SpeechPhase.Preparing) return yieldToOtherSound()

        logger.info("message_speech_wait_dropped", mapOf("reason" to "recording"))
        stop()
    }

    /** Someone else needs the device. */
    private fun pause() {
        val current = recording ?: return
        // Only a playing file is paused. A Paused one stays as it is, and Preparing has no player
        // yet.
        if (own.value.phase != SpeechPhase.Playing) return

        current.player.pause()
        own.update { it.copy(phase = SpeechPhase.Paused) }
    }

    /** Our own state merged with the device's. */
    private fun current(): MessageSpeechState = merged(own.value, device.state.value)

    private fun pressAgain(now: MessageSpeechState) {
        val current = recording
        // Without a player the reading is on the device or still fetching. Neither can be paused,
        // so a second press ends it.
        if (current == null || now.phase == SpeechPhase.Preparing) return stop()

        // Anything other than Playing here is Paused, so the press resumes. A refused resume logs
        // "player_resume_" followed by the player's message.
        if (now.phase == SpeechPhase.Playing) pause() else sound(current, RESUME_FAILED)
    }

    /**
     * Starts or resumes the player when the rule allows it; otherwise the
     * device reads the message.
     */
    private fun sound(current: Recording, failure: String = "") {
        // Any rule other than Free falls back to the device. onDevice then handles Silent
        // separately.
        if (ports.output.rule() != SoundRule.Free) {
            return onDevice(current.message, GUARDED)
        }

        ports.output.onPlay()
        own.value = Own(reading = current.message.messageId, phase = SpeechPhase.Playing)
        try {
            current.player.play()
        } catch (refusal: IllegalStateException) {
            // The player refused to start, so the device reads instead. onDevice releases this
            // recording and replaces the Playing set above.
            onDevice(current.message, failure + (refusal.message ?: "player_state"))
        }
    }

    // --- one reading ---------------------------------------------------------

    private suspend fun prepare(owner: Int, message: SpokenMessage) {
        val outcome = fetch(message)
        // stop() raises generation, so a fetch that finishes after another press or a stop no
        // longer owns anything. A file it fetched is deleted at once and a refusal is dropped
        // without the device reading.
        if (owner != generation) return (outcome as? Outcome.Ready)?.let { files.discard(it.file) } ?: Unit

        when (outcome) {
            is Outcome.Ready -> play(owner, message, outcome.file)
            is Outcome.Refused -> onDevice(message, outcome.reason)
        }
    }

    /**
     * Every way not to have a file, as one reason for the log. A deadline
     * elapsing is a reason of its own and not an [ApiError].
     */
    private suspend fun fetch(message: SpokenMessage): Outcome =
        try {
            // download never yields null, so null here can only be the deadline.
            withTimeoutOrNull(MessageSpeechApi.DEADLINE) { download(message) } ?: Outcome.Refused("message_speech_timeout")
        } catch (failure: ApiError) {
            Outcome.Refused(failure.logReason)
        } catch (_: IOException) {
            Outcome.Refused("message_speech_file_failed")
        }

    private suspend fun download(message: SpokenMessage): Outcome {
        if (!ports.api.offered()) return Outcome.Refused(UNOFFERED)

        val response = ports.api.recording(message.roomId, message.messageId)
        val type = response.header("Content-Type") ?: ""
        // A missing Content-Type counts as not audio, and so does an empty body.
        if (!type.startsWith("audio/") || response.body.isEmpty()) return Outcome.Refused("message_speech_not_audio")

        val file = files.store(response.body)
        // Never the room or the sender.
        logger.info(
            "message_speech_ready",
            mapOf(
                "type" to type,
                "bytes" to response.body.size.toString(),
                "voice" to (response.header("X-LifeOS-Speech-Voice") ?: ""),
                "provider" to (response.header("X-LifeOS-Speech-Provider") ?: ""),
                "cached" to (response.header("X-LifeOS-Speech-Cached") ?: ""),
            ),
        )
        return Outcome.Ready(file)
    }

    private suspend fun play(owner: Int, message: SpokenMessage, file: File) {
        // The rule may have changed while the file was fetched.
        if (ports.output.rule() != SoundRule.Free) return refuse(message, file, GUARDED)

        val player =
            try {
                // Null means another press took over. opened() has already closed the player and
                // deleted the file, so nothing is left to refuse or log.
                opened(owner, message, file) ?: return
            } catch (failure: IOException) {
                return refuse(message, file, failure.message ?: "audio_open_failed")
            }

        recording = Recording(file, player, message)

        sound(recording!!)
    }

    /**
     * Opens the player off the main thread. If another press came in
     * meanwhile, the player is closed, the file dropped and nothing returned.
     */
    private suspend fun opened(owner: Int, message: SpokenMessage, file: File): LocalAudioPlayer? {
        var player: LocalAudioPlayer? = null
        try {
            withContext(ports.io) { player = ports.output.open(file, Relay(owner, message)) }
        } finally {
            // finally also runs when prepare is cancelled mid-open. A player opened for a
            // superseded press is then closed here, because nobody else holds a reference to it.
            if (owner != generation) {
                player?.close()
                player = null
                files.discard(file)
            }
        }
        return player
    }

    /** Drops the file and lets the device read the message instead. */
    private fun refuse(message: SpokenMessage, file: File, reason: String) {
        files.discard(file)

        onDevice(message, reason)
    }

    // --- the reading that wasn't ours ----------------------------------------

    private fun onDevice(message: SpokenMessage, reason: String) {
        // A recording may have started since the press: the message is held,
        // as in [press], and anything current ends.
        if (ports.output.rule() == SoundRule.Silent) {
            heldByRecording(message)
            // stop() also raises generation, so anything still fetching for this message is
            // dropped.
            return stop()
        }

        // Our player is closed before the device speaks, so the two never sound together.
        release()
        // A server without speech is ordinary, so that reason is only info.
        if (reason == UNOFFERED) logger.info("message_speech_on_device", mapOf("reason" to reason)) else logger.warning(
            "message_speech_on_device",
            mapOf("reason" to reason),
        )

        device.read(
            key = message.messageId,
            text = message.text,
            language = message.language,
        )
        // When onDevice is set, merged ignores phase, so Playing here only fills the field.
        own.value = Own(reading = message.messageId, phase = SpeechPhase.Playing, onDevice = true)
    }

    /** Logs a press that a recording held back. */
    private fun heldByRecording(message: SpokenMessage) {
        logger.info("message_speech_held_by_recording", mapOf("room" to message.roomId, "message" to message.messageId))
    }

    /** Closes our player and drops its file. */
    private fun release() {
        recording?.let {
            it.player.close()
            files.discard(it.file)
        }
        recording = null
    }

    private sealed interface Outcome {
        class Ready(val file: File) : Outcome

        class Refused(val reason: String) : Outcome
    }

    /** What only we know, as opposed to what the device has been told. */
    private data class Own(
        val reading: String? = null,
        val phase: SpeechPhase = SpeechPhase.Playing,
        val onDevice: Boolean = false,
    )

    private class Recording(
        val file: File,
        val player: LocalAudioPlayer,
        val message: SpokenMessage,
    )

    /**
     * `inner` so each event can check its press against the current
     * generation: events from a stopped reading are ignored.
     */
    private inner class Relay(private val owner: Int, private val message: SpokenMessage) : LocalAudioEvents {
        override fun ready(durationMillis: Long) = Unit

        override fun playingChanged(playing: Boolean) {
            // A pause we did not ask for. Ignored unless ours is current, so a
            // stopped reading cannot mark what replaced it.
            if (playing || owner != generation || recording == null) return

            // Only Playing becomes Paused. A Preparing or already Paused phase is left as it is.
            own.update { if (it.phase == SpeechPhase.Playing) it.copy(phase = SpeechPhase.Paused) else it }
        }

        override fun ended() {
            if (owner == generation) stop()
        }

        override fun failed(reason: String) {
            // Only the current reading falls back to the device. Failures from a stopped one are
            // ignored.
            if (owner == generation) onDevice(message, reason)
        }
    }

    private companion object {
        const val UNOFFERED = "message_speech_unoffered"
        const val GUARDED = "message_speech_guarded"
        const val RESUME_FAILED = "player_resume_"

        /** Where our state and the device's become one. */
        fun merged(own: Own, device: SpeechState): MessageSpeechState = if (own.onDevice) {
            // The device's reading counts only while it is our message. Once the device finishes
            // or moves on, reading turns null without any stop().
            MessageSpeechState(reading = device.reading?.takeIf { it == own.reading }, failures = device.failures)
        } else {
            MessageSpeechState(
                reading = own.reading,
                phase = own.phase,
                pausable = own.reading != null && own.phase != SpeechPhase.Preparing,
                failures = device.failures,
            )
        }
    }
}
