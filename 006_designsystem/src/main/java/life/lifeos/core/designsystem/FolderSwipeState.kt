package life.lifeos.core.designsystem

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sign

/**
 * Where the folder strip's pages sit while the user is dragging them, and the release animations that
 * carry them home or on to the next folder.
 *
 * @property shift how far the strip has slid, in px. A move to a next page slides it negative.
 * @property progress [shift] as a fraction of the travel, `0 ≤ progress ≤ 1`.
 * @property comingStep the step the strip is sliding toward, or zero while it sits at rest.
 * @property step the step the current drag or slide is heading for.
 * @property settling true for the length of a release animation.
 * @property crossed true once [progress] has passed halfway; it stays true until progress drops
 *   back below a slightly lower mark.
 */
@Stable
class FolderSwipeState internal constructor(private val scope: CoroutineScope) {
  var shift by mutableFloatStateOf(0f)
    private set

  var step by mutableIntStateOf(0)
    private set

  val progress: Float
    get() = if (width <= 0f) 0f else (abs(shift) / width).coerceIn(0f, 1f)

  var settling by mutableStateOf(false)
    private set

  var crossed by mutableStateOf(false)
    private set

  val comingStep: Int
    get() = if (shift == 0f) 0 else step

  /** The pane width the strip last laid out at — the distance a full step travels. */
  internal var width by mutableFloatStateOf(0f)

  /** Whether releases animate; when false they jump straight to where they end. */
  internal var animated = true

  /** The running release animation, if any. */
  private var animation: Job? = null

  /**
   * Kept so that grab can land a commit whose slide was interrupted.
   */
  private var landing: Landing? = null

  /** A commit in flight: the step to take, the side it slides toward and the moves that take it. */
  private class Landing(val step: Int, val side: Float, val moves: FolderSwipeMoves)

  /**
   * Moves the strip to [position] for a drag toward [step], clamped to one width either way. A step
   * with no folder to land on keeps the strip at rest.
   */
  internal fun follow(position: Float, step: Int, moves: FolderSwipeMoves) {
    this.step = step
    moveTo(if (moves.allows(step)) position.coerceIn(-width, width) else 0f)
  }

  /**
   * Stops any release animation. If a commit was still flying, it lands at once and the strip carries
   * on from the same spot, now measured against the page it landed on. Returns whether a commit was
   * caught.
   */
  internal fun grab(): Boolean {
    animation?.cancel()
    settling = false
    val land = landing ?: return false
    // The offset against the landed page: width 100, side -1 and shift -70 give 30.
    val under = shift - land.side * width
    land(land)
    // The page just left now lies the opposite way.
    step = -land.step
    moveTo(under)
    return true
  }

  internal fun settle(velocity: Float) {
    slide(target = 0f, velocity = velocity) { step = 0 }
  }

  internal fun commit(step: Int, moves: FolderSwipeMoves, velocity: Float) {
    // With the strip at rest, a positive step slides negative and any other step positive.
    val side = if (shift != 0f) sign(shift) else if (step > 0) -1f else 1f
    val land = Landing(step, side, moves)
    landing = land
    slide(target = side * width, velocity = velocity) { land(land) }
  }

  private fun land(pending: Landing) {
    // Cleared first so a later grab cannot land the same commit twice.
    landing = null
    pending.moves.move(pending.step)
    step = 0
    moveTo(0f)
  }

  private fun moveTo(value: Float) {
    shift = value
    // Hysteresis: crossed turns on at 0.5 but off only below 0.45, so jitter near halfway does not
    // flicker it.
    crossed = progress >= if (crossed) 0.45f else 0.5f
  }

  /** [then] runs once the strip has settled, whether or not it animated. */
  private fun slide(target: Float, velocity: Float, then: () -> Unit) {
    animation?.cancel()
    // Without a width there is no travel to animate, so jump straight to the target.
    if (!animated || width <= 0f) {
      moveTo(target)
      then()
      return
    }
    // Already at the target: finish without starting an animation.
    if (shift == target) {
      then()
      return
    }
    // Spend the release's velocity only when it heads the same way as the slide.
    val carry = if (sign(velocity) == sign(target - shift)) velocity else 0f
    val shifted = Animatable(shift)
    // Bounded on the target side so the spring cannot overshoot past it.
    if (target < shift) shifted.updateBounds(lowerBound = target) else shifted.updateBounds(upperBound = target)
    settling = true
    animation =
      scope.launch {
        shifted.animateTo(target, initialVelocity = carry, animationSpec = FolderSwipeSpring) {
          moveTo(value)
        }
        // Reached only when the animation completes; grab clears settling itself when it cancels.
        settling = false
        then()
      }
  }
}
