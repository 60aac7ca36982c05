package life.lifeos.stubs.server

import java.util.Locale
import life.lifeos.core.contracts.VoiceCapability
import life.lifeos.core.contracts.VoiceTranscript
import life.lifeos.core.contracts.VoiceTranscriptState
import life.lifeos.core.contracts.VoiceTranscriptionResult
import mockwebserver3.RecordedRequest
import okhttp3.MultipartReader
import okio.Buffer

/**
 * A STAND-IN for the server's speech-to-text engine, which can't be had on this machine: it hears no words.
 * It reads the Ogg Opus recording's pages and writes down what it can measure there: how long the recording
 * is, and how loud, judged by the size of the encoded frames (an Opus encoder spends few bytes on silence
 * and more on sound).
 */
internal object Transcriber {
    private const val MODEL = "stand-in: length and loudness"
    private const val LANGUAGE = "und"

    /** What this server offers: transcription of up to two minutes or 2 MB, no speech. */
    val capability = VoiceCapability(
        listOf(LANGUAGE), maxAudioBytes = 2_000_000.0, maxAudioSeconds = 120.0, maxSpeakCharacters = 0.0,
        messageSpeech = false, speak = false, streaming = false, transcribe = true,
    )

    fun transcribe(audio: ByteArray): VoiceTranscriptionResult {
        if (audio.size > capability.maxAudioBytes) throw Refusal(413, "audio_too_large")
        val (seconds, frames) = measure(audio)
        if (seconds > capability.maxAudioSeconds) throw Refusal(413, "audio_too_long")
        val perFrame = frames.average()
        val sound = when {
            perFrame < 12 -> "silence"
            perFrame < 60 -> "quiet sound"
            else -> "loud sound"
        }
        return VoiceTranscriptionResult(
            LANGUAGE, String.format(Locale.ROOT, "[%.1f s of %s: %d frames, %.0f bytes each]", seconds, sound, frames.size, perFrame),
        )
    }

    /** A voice note's transcript, or a failed one when the recording can't be read. */
    fun transcript(audio: ByteArray): VoiceTranscript = try {
        transcribe(audio).let { VoiceTranscript(it.language, MODEL, VoiceTranscriptState.Ready, it.text) }
    } catch (refusal: Refusal) {
        VoiceTranscript(LANGUAGE, MODEL, VoiceTranscriptState.Failed, "")
    }

    /** The length in seconds (last granule position less the pre-skip, at 48 kHz) and each audio packet's size. */
    private fun measure(audio: ByteArray): Pair<Double, List<Int>> {
        val packets = ArrayList<Int>()
        var at = 0
        var granule = -1L
        var head = -1
        var open = 0
        while (at + 27 <= audio.size) {
            if (String(audio, at, 4, Charsets.ISO_8859_1) != "OggS") throw Refusal(422, "audio_unreadable")
            val position = (0 until 8).fold(0L) { value, i -> value or ((audio[at + 6 + i].toLong() and 0xFF) shl (8 * i)) }
            val count = audio[at + 26].toInt() and 0xFF
            if (head < 0) head = at + 27 + count
            var size = 0
            for (i in 0 until count) {
                val lace = audio.getOrElse(at + 27 + i) { throw Refusal(422, "audio_unreadable") }.toInt() and 0xFF
                size += lace
                open += lace
                if (lace < 255) packets += open.also { open = 0 }
            }
            if (position >= 0) granule = position
            at += 27 + count + size
        }
        if (head < 0 || head + 12 > audio.size || String(audio, head, 8, Charsets.ISO_8859_1) != "OpusHead") {
            throw Refusal(422, "audio_unreadable")
        }
        val preSkip = (audio[head + 10].toInt() and 0xFF) or ((audio[head + 11].toInt() and 0xFF) shl 8)
        // The first two packets are the Opus head and tags; the rest is sound.
        val frames = packets.drop(2)
        if (frames.isEmpty() || granule <= preSkip) throw Refusal(422, "audio_empty")
        return (granule - preSkip) / 48000.0 to frames
    }
}

/** The `file` part of a multipart request. */
internal fun RecordedRequest.filePart(): ByteArray {
    val boundary = headers["Content-Type"]?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: throw Refusal(400, "multipart_required")
    MultipartReader(Buffer().write(body?.toByteArray() ?: ByteArray(0)), boundary).use { reader ->
        while (true) {
            val part = reader.nextPart() ?: break
            if ("name=\"file\"" in part.headers["Content-Disposition"].orEmpty()) return part.body.readByteArray()
        }
    }
    throw Refusal(400, "file_required")
}
