package life.lifeos.core.voicemode.wake

/**
 * A chunk holds 1,600 samples at 2 bytes each, 3,200 bytes.
 */
object WakeAudio {
    const val SAMPLE_RATE = 16_000
    const val CHUNK_BYTES = SAMPLE_RATE / 10 * 2 // 100ms of 16-bit mono PCM
}
