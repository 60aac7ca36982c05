package life.lifeos.core.telegramcallsmedia

/** Builds the complete set of sources for one payload. */
internal object NtgStreamPlan {
    const val CAPTURE_WIDTH = 640
    const val CAPTURE_HEIGHT = 480
    const val CAPTURE_FPS = 30

    /**
     * Muted drops the audio slot entirely rather than sending a silent one.
     */
    fun capture(camera: NtgCamera?, muted: Boolean = false) = NtgStreamSources(
        microphone = if (muted) null else NtgAudioSlot(device(true), true),
        camera = camera?.let {
            NtgVideoSlot(NtgSourceKind.Device, CAPTURE_WIDTH, CAPTURE_HEIGHT, CAPTURE_FPS, it.input, true)
        },
    )

    /** Sources for playback, with an external video source only when asked for. */
    fun playback(video: Boolean) = NtgStreamSources(
        microphone = NtgAudioSlot(device(false), false),
        camera = if (video) NtgVideoSlot(NtgSourceKind.External, 0, 0, 0, "", false) else null,
    )

    /**
     * Gives {"is_microphone":true} for capture and false for playback.
     */
    private fun device(microphone: Boolean): String = """{"is_microphone":$microphone}"""
}
