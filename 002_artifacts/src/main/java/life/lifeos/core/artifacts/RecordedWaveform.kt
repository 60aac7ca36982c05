package life.lifeos.core.artifacts

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads THIS clip's real peaks from the recorded file, off the UI thread. */
object RecordedWaveform {

    /**
     * Decoding reads the whole file, so both calls run on the IO dispatcher and are safe to await
     * from the main thread.
     */
    suspend fun measure(file: File, count: Int): Waveform =
        withContext(Dispatchers.IO) { WaveformDecoder.measure(file, count) }

    suspend fun peakShares(file: File, count: Int): List<Double> =
        withContext(Dispatchers.IO) { WaveformDecoder.peakShares(file, count) }
}
