package life.lifeos.core.designsystem

import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween

/**
 * Reduced-motion-aware animation specs.
 *
 * When [still] is true the spec becomes `snap()` — instant, no animation — so any transition routed
 * through these specs collapses to an immediate state change. The specs do not observe the system
 * setting themselves; callers pass the result in.
 *
 * Durations reference the motion tokens (see [Motion]); standard transitions use [FastOutSlowInEasing],
 * emphasized ones use [EaseOutCubic].
 */

val Motion.standardCurve: Easing get() = FastOutSlowInEasing

/**
 * Getters return the shared library easings, so every call yields the same instance. [Motion.ease]
 * instead pairs [easeCurve] with settleMillis. Below, a true still returns snap() and ignores the
 * token duration and curve, so reduced motion jumps to the end state.
 */
val Motion.emphasizedCurve: Easing get() = EaseOutCubic

/** `fast` = 150ms (hover/micro). */
fun <T> Motion.fast(still: Boolean): FiniteAnimationSpec<T> =
    if (still) snap() else tween(durationMillis = fastMillis, easing = standardCurve)

/** `standard` = 250ms (most UI transitions). */
fun <T> Motion.standard(still: Boolean): FiniteAnimationSpec<T> =
    if (still) snap() else tween(durationMillis = standardMillis, easing = standardCurve)

/** `emphasized` = 400ms (route entrances, large surfaces). */
fun <T> Motion.emphasized(still: Boolean): FiniteAnimationSpec<T> =
    if (still) snap() else tween(durationMillis = emphasizedMillis, easing = emphasizedCurve)
