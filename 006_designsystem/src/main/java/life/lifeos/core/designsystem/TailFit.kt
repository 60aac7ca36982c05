package life.lifeos.core.designsystem

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Shortens a label while keeping its tail visible: when `head + tail` does not fit, the head is cut
 * and the ellipsis is inserted immediately before the preserved tail. The caller supplies the text
 * measurement predicate.
 */
@StabilityInferred(parameters = 1)
internal object TailFit {
    /** Single Unicode ellipsis. */
    const val ELLIPSIS = "…"

    /** `head + tail` when it fits; otherwise the largest verified `head + … + tail` prefix. */
    fun text(head: String, tail: String, fits: (String) -> Boolean): String {
        val whole = head + tail
        if (fits(whole)) return whole

        // Binary search makes this at most ~log2(n) text measurements instead of one per removed
        // character.
        var bestKeep = 0
        var lo = 0
        // The full head already failed, so keep ranges 0..length-1. The search assumes that a
        // longer head never fits where a shorter one failed. An empty head skips the loop.
        var hi = head.length - 1
        while (lo <= hi) {
            val keep = (lo + hi) / 2
            if (fits(cut(head, tail, keep))) {
                bestKeep = keep
                lo = keep + 1
            } else {
                hi = keep - 1
            }
        }
        // If no kept length fits, this returns the ellipsis plus tail without measuring it.
        return cut(head, tail, bestKeep)
    }

    /**
     * trimEnd stops a space from sitting directly before the ellipsis.
     */
    private fun cut(head: String, tail: String, keep: Int): String =
        head.take(keep).trimEnd() + ELLIPSIS + tail
}
