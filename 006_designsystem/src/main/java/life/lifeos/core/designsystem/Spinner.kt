package life.lifeos.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke

/** Full turn for a [Spinner]'s backing arc. */
private const val FULL_TURN = 360f

/** Start angle of the fixed highlight segment: straight up, the clock 12 o'clock. */
private const val ARC_START = -90f

/** Sweep of the highlight segment, the same at every [SpinnerSize]. */
private const val ARC_SWEEP = 270f

/**
 * Loading indicator: a faint full track ring with one [SpinnerTone]-coloured arc on top, rotated by
 * [agentSpin], in one of [SpinnerSize.Sm] / [SpinnerSize.Md] / [SpinnerSize.Lg].
 */
@Composable
fun Spinner(
  modifier: Modifier = Modifier,
  size: SpinnerSize = SpinnerSize.Lg,
  tone: SpinnerTone = SpinnerTone.Default,
) {
  val colours = spinnerColours(tone)
  val stroke = size.stroke
  val ring = size.ring
  // The rotation applies to the whole canvas, so ARC_START only sets where the arc sits before
  // spinning begins.
  Canvas(modifier = modifier.size(size.box).agentSpin()) {
    val strokePx = stroke.toPx()
    val spanPx = ring.toPx()
    // Centres the ring in the canvas, e.g. a 24 dp canvas with a 20 dp ring gives a 2 dp inset on
    // each side.
    val corner = Offset((this.size.width - spanPx) / 2f, (this.size.height - spanPx) / 2f)
    val box = Size(spanPx, spanPx)
    // The stroke straddles the ring outline, so half its width falls outside spanPx.
    drawArc(
      color = colours.track,
      startAngle = 0f,
      sweepAngle = FULL_TURN,
      useCenter = false,
      topLeft = corner,
      size = box,
      style = Stroke(width = strokePx),
    )
    // Drawn after the track so it paints over it; only this arc gets round caps, since the
    // full-circle track has no ends.
    drawArc(
      color = colours.arc,
      startAngle = ARC_START,
      sweepAngle = ARC_SWEEP,
      useCenter = false,
      topLeft = corner,
      size = box,
      style = Stroke(width = strokePx, cap = StrokeCap.Round),
    )
  }
}

/**
 * Resolves the two colours one [SpinnerTone] paints a [Spinner] with, taken from [Palette];
 * [SpinnerTone.OnAccent] and [SpinnerTone.Danger] use a faded copy of the arc colour as their track.
 *
 * @return drawing colours for [tone].
 */
@Composable
private fun spinnerColours(tone: SpinnerTone): SpinnerColours =
  when (tone) {
    SpinnerTone.Default -> SpinnerColours(arc = Palette.ink, track = Palette.line)
    SpinnerTone.Accent -> SpinnerColours(arc = Palette.accent, track = Palette.line)
    SpinnerTone.OnAccent ->
      SpinnerColours(
        arc = Palette.onAccent,
        track = Palette.onAccent.copy(alpha = Opacity.spinnerTrackOnAccent),
      )
    SpinnerTone.Danger ->
      SpinnerColours(arc = Palette.danger, track = Palette.danger.copy(alpha = Opacity.spinnerTrackDanger))
  }
