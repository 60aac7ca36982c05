package life.lifeos.feature.conversation.composer

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.RecordedWaveform
import life.lifeos.core.artifacts.Waveform
import life.lifeos.core.featurekit.composer.VoiceMeter
import life.lifeos.core.observability.Logger

/**
 * The composer's per-draft voice waveforms.
 *
 * [begin] starts collecting the mic levels from a [VoiceMeter] flow while it
 * reports recording; [end] stops the collection and hands the levels back.
 *
 * [measureDraft] measures the recorded file into a [Waveform] and stores it
 * under the draft id in [byDraft].
 *
 * **Measuring never throws** except on cancellation: an [IOException] or a
 * [RuntimeException] from [measure] degrades to a waveform built from the
 * recorded levels and logs a `voice_waveform_fallback`.
 */
class VoiceWaves(
    private val scope: CoroutineScope,
    private val logger: Logger,
    private val measure: suspend (file: File, bars: Int) -> Waveform = RecordedWaveform::measure,
) {
    // Levels sampled from the meter while recording.
    private val levels = ArrayList<Double>()
    private var sampling: Job? = null

    /** The measured shape per draft id. */
    private val _byDraft = MutableStateFlow<Map<String, Waveform>>(emptyMap())
    val byDraft: StateFlow<Map<String, Waveform>> = _byDraft.asStateFlow()

    /** Starts sampling [meter]: clears previous levels and waveforms, then records each level while recording. */
    fun begin(meter: StateFlow<VoiceMeter>) {
        // Cancels any earlier collector so two collections never append to the same levels.
        sampling?.cancel()
        levels.clear()
        // A new recording drops every stored draft waveform, not just this draft's.
        _byDraft.value = emptyMap()
        sampling =
            scope.launch {
                meter.collect { reading -> if (reading.isRecording) levels.add(reading.level) }
            }
    }

    /** Stops collecting and hands back the sampled levels. */
    fun end(): List<Double> {
        sampling?.cancel()
        sampling = null
        // Copied so a later begin, which clears levels, does not change the returned list.
        return levels.toList()
    }

    /** Measures [file] and stores the result as the draft's waveform. */
    fun measureDraft(
        draftId: String,
        file: File,
        recorded: List<Double>,
    ) {
        scope.launch {
            while (true) {
                val before = _byDraft.value
                val waveform = waveform(file, recorded)
                // On a lost race the map is re-read and the file measured again, so a waveform
                // stored concurrently for another draft is kept rather than overwritten.
                if (_byDraft.compareAndSet(before, before + (draftId to waveform))) return@launch
            }
        }
    }

    suspend fun waveform(
        file: File,
        recorded: List<Double>,
    ): Waveform =
        try {
            measure(file, STRIP_BARS)
        } catch (cancelled: CancellationException) {
            // This java.util.concurrent.CancellationException is an IllegalStateException, so
            // without this branch the RuntimeException branch would turn cancellation into a
            // fallback waveform.
            throw cancelled
        } catch (failure: IOException) {
            fallback(failure, recorded)
        } catch (failure: RuntimeException) {
            fallback(failure, recorded)
        }

    private fun fallback(
        failure: Exception,
        recorded: List<Double>,
    ): Waveform {
        logger.warning(
            "voice_waveform_fallback",
            mapOf(
                "reason" to (failure.message ?: failure.javaClass.simpleName),
                "levels" to recorded.size.toString(),
            ),
        )
        // One float per recorded level, e.g. 3 levels give a 3-element array; no levels give an
        // empty one.
        return Waveform.measured(FloatArray(recorded.size) { recorded[it].toFloat() }, STRIP_BARS, null)
    }

    private companion object {
        /** The bar count requested from the measurer and used for the fallback. */
        const val STRIP_BARS = 40
    }
}
