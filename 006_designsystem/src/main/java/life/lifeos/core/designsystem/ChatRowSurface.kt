package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke

/** Alpha of the soft fill laid over the ground while a row is hovered. */
private const val HOVER_SHARE = 0.50f

/**
 * The shared row-body state skin for the chat rows: paints the fill for the
 * row's [ChatRowState] and hover/press interaction, and a dashed frame when
 * the row is a drop target.
 *
 * The painted fill is handed to [content] through [LocalPresenceRing].
 */
@Composable
public fun ChatRowSurface(
  state: ChatRowState,
  interaction: InteractionSource,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  // Read as state, so the row recomposes when hover or press starts or ends.
  val hovered by interaction.collectIsHoveredAsState()
  val pressed by interaction.collectIsPressedAsState()

  val fill = chatRowFill(state, hovered, pressed)

  // Only the drop target gets a dashed frame in the accent colour.
  val frame =
    if (state == ChatRowState.DropTarget) {
      // The frame depends on state alone, so a pressed drop target keeps its dashed frame while
      // the pressed fill replaces the accent fill.
      Modifier.dashedFrame(Palette.accent)
    } else {
      Modifier
    }

  // The fill comes before the frame in the chain, so the dashed stroke is drawn on top of the
  // fill. Swapped, the fill would cover it.
  Box(modifier = modifier.background(fill).then(frame)) {
    // Hand the content the fill painted underneath it ([LocalPresenceRing]).
    CompositionLocalProvider(LocalPresenceRing provides fill, content = content)
  }
}

/**
 * A dashed rectangle around the element, inset by half the stroke width so
 * the whole stroke stays inside the bounds. Dash and gap are both
 * [Metrics.railDropDash] long.
 */
private fun Modifier.dashedFrame(color: Color): Modifier = drawBehind {
  val w = Metrics.formFieldBorder.toPx()
  val d = Metrics.railDropDash.toPx()
  // For a 100×40 px row and a 2 px stroke, this draws a 98×38 rect at (1, 1), putting the stroke's
  // outer edge on the bounds.
  drawRect(
    color,
    topLeft = Offset(w / 2, w / 2),
    size = Size(size.width - w, size.height - w),
    style = Stroke(width = w, pathEffect = PathEffect.dashPathEffect(floatArrayOf(d, d))),
  )
}

/**
 * Reads LocalOnSurface. Only the hover wash and the plain ground change with it.
 */
@Composable
@ReadOnlyComposable
private fun chatRowFill(
  state: ChatRowState,
  hovered: Boolean,
  pressed: Boolean,
): Color {
  // The ground: surface when the row sits on a surface, else canvas.
  val ground = if (LocalOnSurface.current) Palette.surface else Palette.canvas
  return when {
    // Pressed -- transient, above every state.
    pressed -> Palette.surfacePressed
    // The drop target -- above the selected state and hover.
    state == ChatRowState.DropTarget -> Palette.accentSoft
    // Selected -- above hover.
    state == ChatRowState.Selected -> Palette.bgSubtle
    // The hover wash is the soft fill half-mixed over the ground.
    hovered -> Palette.bgSubtle.copy(alpha = HOVER_SHARE).compositeOver(ground)
    // Otherwise the row shows just the ground.
    else -> ground
  }
}
