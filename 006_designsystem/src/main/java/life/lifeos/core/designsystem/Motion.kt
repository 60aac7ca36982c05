package life.lifeos.core.designsystem

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * Motion tokens: durations in milliseconds and the shared easing curve.
 */
object Motion {
    /** Hover and micro transitions. */
    const val fastMillis = 150
    /** Most UI transitions. */
    const val standardMillis = 250
    /** Route entrances and large surfaces. */
    const val emphasizedMillis = 400
    /** Settle duration used by [ease]. */
    const val settleMillis = 240

    /** Card lift while held. */
    const val dragLiftMillis = 180
    /** Auto-dismiss of the notice shown after a drop. */
    const val dropNoticeMillis = 6_000

    /** Entrance animation on a streamed message appearing. */
    const val streamInMillis = 400
    /** Subsequent grow as more text streams in. */
    const val streamGrowMillis = 200
    /** Per-item stagger between streamed items (none). */
    const val staggerMillis = 0

    /** Connected toast duration. */
    const val connectedToastMillis = 4_000
    /** Tooltip hover delay. */
    const val tooltipDelayMillis = 500

    /** Shared easing curve, cubic-bezier(0.16, 1, 0.3, 1). */
    val easeCurve: Easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

    /** Settle-length tween on [easeCurve]. */
    fun <T> ease(): TweenSpec<T> = tween(settleMillis, easing = easeCurve)

    /** Toast dwell. */
    const val toastMillis = 3_000
    /** Pulse cycle. */
    const val pulseMillis = 1_200
    /** Reserved shimmer duration. */
    const val shimmerMillis = 1_200
}
