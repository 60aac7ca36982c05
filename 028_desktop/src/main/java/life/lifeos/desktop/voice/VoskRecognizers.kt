package life.lifeos.desktop.voice

import java.io.File
import java.io.IOException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import life.lifeos.core.voicemode.wake.WakeFailure
import life.lifeos.core.voicemode.wake.WakeFailureReason
import life.lifeos.core.voicemode.wake.WakeRecognizer
import life.lifeos.core.voicemode.wake.WakeRecognizers
import org.vosk.LibVosk
import org.vosk.LogLevel
import org.vosk.Model
import org.vosk.Recognizer

/**
 * Builds [VoskRecognizer]s from the JNA Vosk wrapper ([org.vosk.Model] / [org.vosk.Recognizer]).
 * The [org.vosk.Model] is kept and reused while the same file is asked for; each [open] builds a
 * fresh recognizer for its grammar.
 */
class VoskRecognizers : WakeRecognizers {
    /**
     * At most one model is held; asking for another file closes the one before.
     */
    private var loaded: Pair<File, Model>? = null

    @Synchronized
    override fun open(model: File, grammar: List<String>): WakeRecognizer {
        val vosk = try {
            loaded(model)
        } catch (failure: IOException) {
            throw WakeFailure(WakeFailureReason.Model, "model_unreadable", failure)
        } catch (failure: LinkageError) {
            throw WakeFailure(WakeFailureReason.Engine, "vosk_native_unusable", failure)
        }
        return try {
            // The PCM later fed to accept must be 16 kHz. The grammar goes in as a JSON array,
            // e.g. ["hey", "stop"] becomes ["hey","stop"].
            VoskRecognizer(Recognizer(vosk, 16000f, grammarJson(grammar)))
        } catch (failure: RuntimeException) {
            throw WakeFailure(WakeFailureReason.Engine, "recognizer_failed", failure)
        }
    }

    private fun loaded(model: File): Model {
        // File equality compares paths, so the same path reuses the open model without reloading.
        loaded?.takeIf { it.first == model }?.let { return it.second }
        loaded?.second?.close()
        // The closed model must not be handed out again if opening the new one fails.
        loaded = null
        LibVosk.setLogLevel(LogLevel.WARNINGS)
        val opened = Model(model.path)
        loaded = model to opened
        return opened
    }

    private fun grammarJson(grammar: List<String>): String =
        Json.encodeToString(ListSerializer(String.serializer()), grammar)
}
