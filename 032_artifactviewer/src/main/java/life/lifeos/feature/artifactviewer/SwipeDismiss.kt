package life.lifeos.feature.artifactviewer

import kotlin.math.abs

/**
 * Pure decision helpers for the swipe-down-to-dismiss gesture on the image and sheet
 * viewers.
 *
 * These take a single accumulated drag offset, measured height, and release velocity
 * and return a decision, with no Compose state in the signature.
 *
 * A drag past [DISTANCE_SHARE] of the measured height dismisses, as does a release
 * faster than [VELOCITY_DP].
 */
internal object SwipeDismiss {
    /** Drag distance, as a fraction of the measured height, that dismisses on release. */
    const val DISTANCE_SHARE = 0.18f

    /** Release speed, in dp/s, that dismisses regardless of how far the content moved. */
    const val VELOCITY_DP = 1_200f

    /** Share of the height over which the background fades down to [MIN_ALPHA]. */
    private const val FADE_SHARE = 0.5f

    private const val MIN_ALPHA = 0.3f

    /**
     * Whether a release at [offset] px, within a measured [height] px and with the
     * release velocity [velocityDp] (dp/s), clears the dismiss threshold.
     */
    fun dismisses(
        offset: Float,
        height: Float,
        velocityDp: Float,
    ): Boolean {
        // Before the height is measured, no release dismisses; with a zero height, any movement
        // would pass the distance check.
        if (height <= 0f) return false
        // Direction is ignored: with a height of 1000 px, a 181 px drag either way dismisses.
        val distanceDismiss = abs(offset) > height * DISTANCE_SHARE
        val velocityDismiss = abs(velocityDp) > VELOCITY_DP
        return distanceDismiss || velocityDismiss
    }

    /** The overlay background alpha as the content moves to [offset] px within [height]. */
    fun backgroundAlpha(
        offset: Float,
        height: Float,
    ): Float {
        if (height <= 0f) return 1f
        // With a height of 1000 px the fade spans 500 px: offset 250 gives alpha 0.5, while offset
        // 400 would give 0.2 and is held at MIN_ALPHA.
        val progress = (abs(offset) / (height * FADE_SHARE)).coerceIn(0f, 1f)
        return (1f - progress).coerceIn(MIN_ALPHA, 1f)
    }
}
