/*
 * Three speeds; next wraps from Double back to Normal.
 */
package life.lifeos.core.artifacts

/** The cycling playback speed steps. */
enum class PlaybackSpeed(val rate: Float) {
    Normal(1f),
    Faster(1.5f),
    Double(2f),
    ;

    val next: PlaybackSpeed get() = entries[(ordinal + 1) % entries.size]

    /**
     * Whole rates drop decimals, so 2f prints "2" and 1.5f prints "1,5" with a comma separator.
     */
    fun label(decimalSeparator: String): String =
        if (rate.toInt().toFloat() == rate) "${rate.toInt()}" else rate.toString().replace(".", decimalSeparator)
}
