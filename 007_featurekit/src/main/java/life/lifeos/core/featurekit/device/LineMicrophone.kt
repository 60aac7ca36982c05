/*
 * Opens the default capture line as mono 48 kHz signed 16-bit little-endian audio, opens an
 * OggOpusEncoder on the target file, and hands both to a LineRecording that starts at once. A
 * failure to get or open the line, or to open the encoder, is logged and thrown as a
 * MicrophoneRefusedException carrying a MicrophoneRefusal category.
 */
package life.lifeos.core.featurekit.device

import java.io.File
import java.io.IOException
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.TargetDataLine
import life.lifeos.core.artifacts.OggOpusEncoder
import life.lifeos.core.observability.Logger

class LineMicrophone(private val logger: Logger) : Microphone {

    override fun record(
        target: File,
        maximumSeconds: Double,
        events: MicrophoneEvents,
    ): MicrophoneRecording {
        // The line is opened before the encoder, so an encoder failure must close it here or the
        // device stays held.
        val line = openLine()
        val encoder =
            try {
                OggOpusEncoder.open(target, 32000)
            } catch (failure: IOException) {
                line.close()
                throw refused(MicrophoneRefusal.Unknown, failure.message ?: "voice_encoder_failed")
            }
        // Limit expressed in samples at 48 kHz.
        val limit = (maximumSeconds * 48000).toLong()
        // The fraction is truncated, so 2.5 seconds gives a limit of 120000 samples.
        val recording = LineRecording(LineCapture(line, encoder), limit, events, logger)
        recording.begin()
        return recording
    }

    private fun openLine(): TargetDataLine {
        val line =
            try {
                AudioSystem.getTargetDataLine(FORMAT)
            } catch (failure: IllegalArgumentException) {
                throw refused(MicrophoneRefusal.Missing, "microphone_absent")
            } catch (failure: LineUnavailableException) {
                throw refused(MicrophoneRefusal.Busy, "microphone_unavailable")
            } catch (failure: SecurityException) {
                throw refused(MicrophoneRefusal.Denied, "microphone_forbidden")
            }
        try {
            // The buffer holds 10 chunks of 1920 bytes, which is 19200 bytes or 200 ms of audio.
            line.open(FORMAT, BUFFERED_CHUNKS * CHUNK_BYTES)
        } catch (failure: LineUnavailableException) {
            throw refused(MicrophoneRefusal.Busy, "microphone_busy")
        } catch (failure: SecurityException) {
            throw refused(MicrophoneRefusal.Denied, "microphone_forbidden")
        }
        return line
    }

    /**
     * Logs the reason and returns the exception for the caller to throw.
     */
    private fun refused(refusal: MicrophoneRefusal, reason: String): MicrophoneRefusedException {
        logger.warning("voice_recording_start_failed", mapOf("reason" to reason))
        return MicrophoneRefusedException(refusal, reason)
    }

    companion object {
        /**
         * The arguments are sample rate, bits per sample (16), one channel, signed, and bigEndian
         * false.
         */
        private val FORMAT =
            AudioFormat(
                48000f,
                SAMPLE_BYTES * Byte.SIZE_BITS,
                1,
                true,
                false,
            )
        private const val SAMPLE_BYTES = 2
        private const val CHUNK_MILLIS = 20
        private const val BUFFERED_CHUNKS = 10
        /**
         * 48000 * 2 * 20 / 1000 = 1920 bytes, or 960 samples per 20 ms chunk. LineRecording sizes
         * its read buffer from this.
         */
        const val CHUNK_BYTES =
            48000 * SAMPLE_BYTES * CHUNK_MILLIS / 1000
    }
}
