package life.lifeos.core.format

object DurationFormat {
    /**
     * Renders `seconds` as a positional media-duration clock, `[H:]M:SS`. The minutes field is
     * zero-padded only when an hour field precedes it. Negative input clamps to `0`.
     */
    fun clock(seconds: Int): String {
        // Negative seconds render as 0:00.
        val total = maxOf(0, seconds)
        val hours = total / 3600
        val minutes = (total % 3600) / 60
        val secs = total % 60
        // 3725 s gives 1:02:05 and 65 s gives 1:05, with minutes unpadded when there are no hours.
        val minutesText = "${if (minutes < 10 && hours > 0) "0" else ""}$minutes"
        val rest = "$minutesText:${if (secs < 10) "0" else ""}$secs"
        return if (hours > 0) "$hours:$rest" else rest
    }
}
