/*
 * Spins the modified element endlessly at constant speed by driving its drawn rotation from an
 * infinite transition.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * A continuous 360° rotation for the agent mark, one full turn every `Motion.spinMillis`.
 * Under Reduce Motion the modifier is returned unchanged.
 */
@Composable
fun Modifier.agentSpin(): Modifier {
  // Returning before the transition exists means no animation runs; if the setting is turned off
  // again, the spin restarts from 0°.
  if (reduceMotion()) return this
  val transition = rememberInfiniteTransition(label = "agent-spin")
  // Linear easing keeps the speed even, so the wrap from 360° to 0° lands on the same angle
  // without a visible jump.
  val turn by transition.animateFloat(
    initialValue = 0f,
    targetValue = FULL_TURN,
    animationSpec = infiniteRepeatable(
      animation = tween(durationMillis = Motion.spinMillis, easing = LinearEasing),
    ),
    label = "agent-turn",
  )
  // Reading the angle inside the layer block updates only drawing each frame, without
  // recomposition.
  return graphicsLayer { rotationZ = turn }
}

private const val FULL_TURN = 360f
