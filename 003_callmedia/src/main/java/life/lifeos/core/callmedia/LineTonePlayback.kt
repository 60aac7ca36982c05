/*
 * Loops a tone pattern's PCM cycle through an audio output line on its own daemon thread. Play and
 * stop are synchronized, and each halts the running Playing before replacing or clearing current.
 */
package life.lifeos.core.callmedia

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.SourceDataLine

import life.lifeos.core.observability.Logger

/**
 * Plays a [TonePattern] through the default audio output line, looping until [stop] or the next [play] halts it.
 */
internal class LineTonePlayback(private val logger: Logger) : TonePlayback {
    private var current: Playing? = null

    @Synchronized
    override fun play(pattern: TonePattern) {
        current?.halt()
        val playing = Playing(pattern.cycle(SAMPLE_RATE))
        // A daemon thread lets a looping tone not keep the JVM alive at exit.
        Thread(playing, "lifeos-call-tone").apply { isDaemon = true }.start()
        current = playing
    }

    @Synchronized
    override fun stop() {
        current?.halt()
        current = null
    }

    private inner class Playing(private val cycle: ByteArray) : Runnable {
        @Volatile private var active = true
        @Volatile private var line: SourceDataLine? = null

        override fun run() {
            try {
                val format = AudioFormat(SAMPLE_RATE.toFloat(), 16, 1, true, false)
                val opened = AudioSystem.getSourceDataLine(format).apply { open(format) }
                line = opened
                // halt may run before line is assigned, which leaves it nothing to stop. Checking
                // active again here keeps an already halted player from starting.
                if (!active) return opened.close()
                opened.start()
                while (active) writeCycle(opened)
            } catch (failure: LineUnavailableException) {
                logger.warning("call_tone_line_unavailable", mapOf("error" to (failure.message ?: "")))
            } catch (failure: IllegalArgumentException) {
                logger.warning("call_tone_line_unavailable", mapOf("error" to (failure.message ?: "")))
            } finally {
                line?.close()
            }
        }

        private fun writeCycle(opened: SourceDataLine) {
            var offset = 0
            while (active && offset < cycle.size) {
                // active is checked between chunks, so a halt ends the cycle after at most one
                // more write.
                val length = minOf(CHUNK_BYTES, cycle.size - offset)
                opened.write(cycle, offset, length)
                offset += length
            }
        }

        fun halt() {
            active = false
            // Under the SourceDataLine contract, stopping or flushing makes a blocked write return
            // early, so the thread gets to see that active is false.
            line?.run {
                stop()
                flush()
            }
        }
    }

    private companion object {
        const val SAMPLE_RATE = 48_000
        /**
         * 9,600 bytes is 4,800 samples of 16-bit mono, which is 100 ms at 48 kHz.
         */
        const val CHUNK_BYTES = 9_600
    }
}
