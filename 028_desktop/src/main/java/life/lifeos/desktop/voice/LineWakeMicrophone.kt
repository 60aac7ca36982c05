/*
 * Opens the default capture line in one fixed PCM format and wraps it as a WakeInput that the wake
 * detector pulls audio from. open turns each way of failing to get the line into a WakeFailure
 * with its own reason, then starts capture; the returned input reads straight from the line until
 * close stops and releases it.
 */
package life.lifeos.desktop.voice

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.TargetDataLine

import life.lifeos.core.voicemode.wake.WakeFailure
import life.lifeos.core.voicemode.wake.WakeFailureReason
import life.lifeos.core.voicemode.wake.WakeInput
import life.lifeos.core.voicemode.wake.WakeMicrophone

/**
 * The wake detector's microphone: raw 16 kHz 16-bit mono little-endian PCM, read on
 * demand.
 */
class LineWakeMicrophone : WakeMicrophone {

    override fun open(): WakeInput {
        val line =
            try {
                // The buffer holds 5 × 3 200 = 16 000 bytes, half a second of audio at 32 000
                // bytes per second.
                AudioSystem.getTargetDataLine(FORMAT)
                    .also { it.open(FORMAT, BUFFERED_CHUNKS * 3_200) } // 3 200 bytes = 100 ms
            } catch (failure: IllegalArgumentException) {
                throw WakeFailure(WakeFailureReason.Microphone, "microphone_absent", failure)
            } catch (failure: LineUnavailableException) {
                throw WakeFailure(WakeFailureReason.MicrophoneBusy, "microphone_unavailable", failure)
            } catch (failure: SecurityException) {
                throw WakeFailure(WakeFailureReason.Microphone, "microphone_forbidden", failure)
            }
        // Reads only receive captured audio once the line has been started.
        line.start()
        return LineInput(line)
    }

    private class LineInput(
        private val line: TargetDataLine,
    ) : WakeInput {
        override fun read(buffer: ByteArray): Int {
            // A closed line reads as end of stream.
            return if (line.isOpen) line.read(buffer, 0, buffer.size) else END
        }

        override fun close() {
            // After close, isOpen is false, so later reads report end of stream.
            line.stop()
            line.close()
        }
    }

    private companion object {
        val FORMAT = AudioFormat(16_000f, 16, 1, true, false)
        const val BUFFERED_CHUNKS = 5 // OS-side buffer, in 100 ms chunks
        const val END = -1
    }
}
