/*
 * Provides a layout modifier node that places its child at full measured size in the top-left
 * corner but reports a height that follows it over time.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Lays its content out at a height that eases toward the content's measured height. When [still]
 * the height jumps straight to the measured one.
 */
internal class FollowHeightNode(var still: Boolean) : Modifier.Node(), LayoutModifierNode {
    /**
     * Null until the first measure. Its targetValue holds the last height asked for, so a new run
     * starts only when the measured height changes.
     */
    private var height: Animatable<Float, *>? = null

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        val target = placeable.height.toFloat()
        val shown = height
        val current = when {
            // The first measure and a still node take the measured height at once.
            shown == null || still -> {
                // The first measure creates the Animatable already at its target. A still node
                // snaps instead, and snapTo cancels any easing run already going.
                if (shown == null) height = Animatable(target) else if (shown.targetValue != target) coroutineScope.launch { shown.snapTo(target) }
                target
            }
            else -> {
                // While easing, the node reports the animated value; reading value during measure
                // re-runs measure on each frame of the animation.
                if (shown.targetValue != target) coroutineScope.launch { shown.animateTo(target, Motion.ease()) }
                shown.value
            }
        }
        // constrainHeight clamps into the incoming constraints: easing from 0 toward 120 under a
        // max of 100 reports at most 100. Content taller than the reported height draws past it.
        return layout(placeable.width, constraints.constrainHeight(current.roundToInt())) { placeable.place(0, 0) }
    }
}
