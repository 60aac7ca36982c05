package life.lifeos.core.artifacts

// Audio device sink; its timeline is counted in device frames.
interface AudioOutput {
    /**
     * This returns the bytes accepted. AudioLane treats 0 as a full device and waits.
     */
    fun write(bytes: ByteArray, offset: Int, length: Int): Int

    /**
     * AudioClock derives position only from differences in this count.
     */
    val playedFrames: Long

    // Frames accepted but not yet played.
    val pendingFrames: Long

    fun pause()

    fun resume()

    fun flush()

    fun close()

    companion object {
        // The single device format: stereo signed 16-bit PCM at a fixed 48 kHz. Every
        // session-scoped filter graph terminates in this exact format.
        const val SAMPLE_RATE = 48_000
        // AudioLane appends this as the last filter. The sample rate here must stay equal to
        // SAMPLE_RATE.
        const val FORMAT = "aformat=sample_fmts=s16:sample_rates=48000:channel_layouts=stereo"
        const val FRAME_BYTES = 2 * 2 // s16 stereo, 4 bytes per audio frame
    }
}
