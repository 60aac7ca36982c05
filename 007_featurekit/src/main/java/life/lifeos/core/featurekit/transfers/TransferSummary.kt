package life.lifeos.core.featurekit.transfers

/** Aggregate of the active transfers: how many, and their overall progress. */
data class TransferSummary(
    val count: Int,
    /** 0.0…1.0 — mean progress across the set. */
    val fraction: Double,
) {
    /** The overall progress as a whole-number percentage. */
    val percent: Int get() = (fraction * PERCENT).toInt().coerceIn(0, PERCENT)

    private companion object {
        // toInt truncates, so 0.999 shows as 99; out-of-range fractions clamp to 0…100.
        const val PERCENT = 100
    }
}
