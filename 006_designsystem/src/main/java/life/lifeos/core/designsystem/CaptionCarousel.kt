package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * A swipeable header's caption line, derived purely from its stops and the
 * current swipe: which stop the caption reads, which positions form the pips,
 * and how opaque each peek is.
 */
@Immutable
class CaptionCarousel<ID>(
    val stops: Map<Int, CaptionStop<ID>>,
    val step: Int,
    val progress: Float,
    val phase: CaptionPhase,
) {

    /** True whenever the swipe is not at rest. */
    val moving: Boolean get() = phase != CaptionPhase.Rest

    /**
     * The stop the line should read: the stop at [step] once the swipe has
     * [CaptionPhase.Crossed] to it, otherwise the stop at `0`.
     */
    val shown: CaptionStop<ID>? get() =
        (if (step != 0 && phase == CaptionPhase.Crossed) stops[step] else null)
            ?: stops[0]

    /**
     * The pips, in page order: the stop at `0` plus the unbroken run of stops on
     * each side that carry the same [CaptionStop.chip]. Empty when there is no
     * stop at `0`.
     */
    val chain: List<Int> get() {
        // With no stop at `0` there is nothing to anchor the pips, so none are shown.
        val current = stops[0] ?: return emptyList()
        // The left run is collected moving outward, so it is reversed into page order. For
        // example, if -2, -1, 0 and 1 share a chip, the result is [-2, -1, 0, 1].
        return side(current, -1).reversed() + 0 + side(current, 1)
    }

    /**
     * The opacity of whatever sits [distance] pages from what is on screen:
     * `0` fades out as [progress] grows, the stop at [step] fades in, and every
     * other neighbour stays at the resting floor.
     */
    fun opacity(distance: Int): Float = when {
        // For example, progress 0 gives 1.0 and progress 1 gives 0.3.
        distance == 0          -> 1f - FADE_DEPTH * progress
        // This rises from the 0.3 floor at progress 0 to 1.0 at progress 1, mirroring the fade at
        // `0`.
        step != 0 && distance == step -> 1f - FADE_DEPTH + FADE_DEPTH * progress
        else                   -> 1f - FADE_DEPTH
    }

    private fun side(current: CaptionStop<ID>, direction: Int): List<Int> {
        val out = mutableListOf<Int>()
        var distance = direction
        while (stops[distance]?.chip == current.chip) {
            out += distance
            distance += direction
        }
        return out
    }

    companion object {
        /** How much a caption fades over a full drag. */
        private const val FADE_DEPTH = 0.7f

        /**
         * A null swipe means the carousel is at rest on stop `0`.
         */
        fun <ID> of(stops: Map<Int, CaptionStop<ID>>, swipe: FolderSwipeState?): CaptionCarousel<ID> =
            if (swipe == null) CaptionCarousel(stops, step = 0, progress = 0f, phase = CaptionPhase.Rest)
            else CaptionCarousel(
                stops = stops,
                step = swipe.step,
                progress = swipe.progress,
                phase = when {
                    // Crossed is checked first, so it wins even when the shift is back at zero.
                    swipe.crossed                                -> CaptionPhase.Crossed
                    // A zero shift still counts as Moving while the swipe is settling.
                    swipe.shift == 0f && !swipe.settling          -> CaptionPhase.Rest
                    else                                         -> CaptionPhase.Moving
                },
            )
    }
}
