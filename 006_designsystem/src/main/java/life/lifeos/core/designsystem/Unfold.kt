package life.lifeos.core.designsystem

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.constrainHeight
import kotlin.math.roundToInt

/**
 * Unfold and appear: two entry gestures. Something folds out to its full height;
 * new things appear by fading in, never by sliding. Both settle with the standard easing,
 * and both are stripped to nothing under reduce motion.
 */

/**
 * Unfolds [content] from zero height to its natural height, and folds it back. The content is
 * laid out whole and merely clipped, so it never reflows while the height moves.
 */
@Composable
public fun Unfold(
  open: Boolean,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  val still = reduceMotion()
  val target = if (open) 1f else 0f
  // Starts at the first target, so content that is open on first composition shows at full height
  // without unfolding.
  val fraction = remember { Animatable(target) }

  LaunchedEffect(open, still) {
    // Skip when already settled at the target, so the first composition or a reduce-motion toggle
    // alone does not restart a finished fold.
    if (fraction.value == target && !fraction.isRunning) return@LaunchedEffect
    if (still) {
      fraction.snapTo(target)
    } else {
      fraction.animateTo(target, Motion.standard(false))
    }
  }

  // Keep the composition alive until the fold finishes, so closing folds rather than cuts.
  if (!open && (still || (fraction.targetValue == 0f && !fraction.isRunning))) return

  Box(
    modifier = modifier.unfolding { if (still) 1f else fraction.value },
  ) {
    content()
  }
}

/**
 * Clips and measures its content to [fraction] of its natural height. Clipping alone would
 * leave the layout full-height, so space below would not move up while a panel closes; the
 * measured height is what makes the rest of the screen fold together.
 */
private fun Modifier.unfolding(fraction: () -> Float): Modifier =
  drawWithContent {
    // Clip only mid-fold, so fully open content can still draw past its bounds.
    if (fraction() < 1f) {
      clipRect(left = 0f, top = 0f, right = size.width, bottom = size.height) {
        this@drawWithContent.drawContent()
      }
    } else {
      drawContent()
    }
  }.layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val height =
      constraints.constrainHeight((placeable.height * fraction()).roundToInt())
    layout(placeable.width, height) { placeable.place(0, 0) }
  }

/**
 * Animates this element's height toward its measured height.
 */
public fun Modifier.followHeight(still: Boolean): Modifier = this.then(FollowHeightElement(still))

/**
 * Appear: fade in only. Never slide. When [on] is false the modifier is returned unchanged.
 */
@Composable
public fun Modifier.appear(on: Boolean): Modifier {
  if (!on) return this
  val still = reduceMotion()
  // Under reduce motion it starts fully opaque, so nothing fades.
  val alpha = remember { Animatable(if (still) 1f else 0f) }

  LaunchedEffect(Unit) {
    alpha.animateTo(1f, Motion.standard(still))
  }

  return this.graphicsLayer { this.alpha = alpha.value }
}
