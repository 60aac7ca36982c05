package life.lifeos.feature.artifactviewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import life.lifeos.core.designsystem.Motion

/** Settle once the drag ends: dismiss when [SwipeDismiss.dismisses], else ease back to rest. */
private suspend fun settleDrag(drag: Animatable<Float, AnimationVector1D>, height: Float, density: Float,
        velocityPx: Float, onDismiss: () -> Unit) {
    // Velocity is divided by density, so the dismiss check sees a density-independent speed, while
    // drag.value and height stay in pixels.
    if (SwipeDismiss.dismisses(drag.value, height, velocityPx / density)) onDismiss()
    else drag.animateTo(0f, Motion.ease())
}

/** Track finger 1:1, no animation lag. */
private suspend fun snapDrag(drag: Animatable<Float, AnimationVector1D>, delta: Float) { drag.snapTo(drag.value + delta) }
