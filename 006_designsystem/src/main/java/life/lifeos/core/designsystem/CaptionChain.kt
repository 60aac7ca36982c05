package life.lifeos.core.designsystem

import androidx.compose.ui.geometry.Rect
import kotlin.math.abs

/**
 * The lay-out that places each caption of a [CaptionCarousel] along a horizontal chain. Pure: the
 * arithmetic the visual answers to, read without a composer.
 *
 * The resting caption is centred on its own chip, and the captions of the other stops are laid end
 * to end from there, each clearing its neighbour by half of both captions' widths plus the gap.
 */
object CaptionChain {
    /**
     * The layout-x for each stop's caption, keyed by stop, or null while the resting stop or the
     * rect of its chip is not known yet. Horizontal only.
     *
     * While the carousel travels towards another stop in the chain, the whole chain slides by the
     * travel's progress towards that stop's position.
     */
    fun <ID> centres(
        carousel: CaptionCarousel<ID>,
        widths: Map<Int, Float>,
        rects: Map<ID, Rect>,
        gap: Float,
    ): Map<Int, Float>? {
        // Stops are keyed by offset from the resting stop, which is key 0; the chain is built
        // outward from it.
        val rest = carousel.stops[0] ?: return null
        val restCentre = rects[rest.chip]?.center?.x ?: return null

        val targets = mutableMapOf(0 to restCentre)
        // Each neighbour clears its own neighbour by half the widths of the two captions, plus the
        // gap — so a long caption cannot collide with its own neighbour.
        for (outgoing in listOf(1, -1)) {
            var stop = outgoing
            // Each side stops at the first missing width. A width for 1 or -1 also needs a width
            // for 0, or getValue throws.
            while (stop in widths) {
                // Widths 40 at 0 and 60 at 1 with gap 8 put stop 1 at restCentre + 58.
                targets[stop] = targets.getValue(stop - outgoing) + outgoing *
                    ((widths.getValue(stop - outgoing) + widths.getValue(stop)) / 2 + gap)
                stop += outgoing
            }
        }
        // One shift for the whole chain, proportional to how far the travel towards the step has got.
        if (carousel.step != 0 && carousel.step in targets) {
            // At progress 1 the step's caption lands on restCentre. With progress 0.5 and the step
            // at restCentre + 58, every caption moves by -29.
            val shift = abs(carousel.progress) * (restCentre - targets.getValue(carousel.step))
            return targets.mapValues { it.value + shift }
        }
        return targets
    }
}
