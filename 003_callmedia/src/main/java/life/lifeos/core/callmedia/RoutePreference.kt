package life.lifeos.core.callmedia

/**
 * Remembered audio-route intent for the active call. `explicit` marks a
 * user's manual choice.
 */
data class RoutePreference(
    val speaker: Boolean? = null,
    val output: AudioOutput? = null,
    val explicit: Boolean = false,
) {
    /**
     * The output to assert for this track mix: the remembered output while it
     * is still present, otherwise the smart default.
     */
    fun choose(
        available: Collection<AudioOutput>,
        video: Boolean,
    ): AudioOutput? =
        output?.takeIf { it in available }
            ?: AudioRoute.choose(available, video, speaker)
}
