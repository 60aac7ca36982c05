/*
 * Adapts one Vosk recognizer to the wake interface: each PCM chunk is fed in, and only when Vosk
 * reports a finished utterance is its JSON result read for its text. Blank text becomes null, and
 * runtime failures, including a malformed result, are rethrown as an Engine WakeFailure.
 */
package life.lifeos.desktop.voice

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import life.lifeos.core.voicemode.wake.WakeFailure
import life.lifeos.core.voicemode.wake.WakeFailureReason
import life.lifeos.core.voicemode.wake.WakeRecognizer
import org.vosk.Recognizer

/** One stream's [WakeRecognizer] over a basic Vosk [Recognizer] ([org.vosk.Recognizer]). */
internal class VoskRecognizer(
    private val recognizer: Recognizer,
) : WakeRecognizer {
    override fun accept(pcm: ByteArray, length: Int): String? {
        val result = try {
            if (recognizer.acceptWaveForm(pcm, length)) text(recognizer.result) else null
        } catch (failure: RuntimeException) {
            throw WakeFailure(WakeFailureReason.Engine, "recognizer_failed", failure)
        }
        return result?.takeIf(String::isNotBlank)
    }

    override fun close() {
        recognizer.close()
    }

    private fun text(json: String): String? {
        // A result that is not a JSON object, or has no "text" key, yields null.
        val element = Json.parseToJsonElement(json) as? JsonObject
        return element?.get(RESULT)?.jsonPrimitive?.content
    }

    private companion object {
        const val RESULT = "text"
    }
}
