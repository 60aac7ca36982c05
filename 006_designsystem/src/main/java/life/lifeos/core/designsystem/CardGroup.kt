package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// A titled (or top-spaced) group whose content sits in a plain surface inset by Spacing.step4 on
// both sides.
@Composable
fun CardGroup(
  modifier: Modifier = Modifier,
  title: String? = null,
  action: HeaderAction? = null,
  content: @Composable ColumnScope.() -> Unit,
) {
  Column(modifier.fillMaxWidth()) {
    if (title != null) {
      SectionHeader(title = title, action = action)
    } else {
      // Without a header, this spacer still leaves a top gap before the surface.
      Spacer(Modifier.height(Spacing.step4))
    }
    // Padding comes before surface, so the Spacing.step4 inset stays outside the surface rather
    // than inside it.
    Column(
      Modifier.padding(horizontal = Spacing.step4).fillMaxWidth().surface(SurfaceTone.Plain),
      content = content,
    )
  }
}

// Row ground: muted when already drawn on a surface, subtle otherwise.
val cardRowGround: Color
  /**
   * Only reads LocalOnSurface, so it can be read-only and follows that local's current value.
   */
  @Composable @ReadOnlyComposable
  get() = if (LocalOnSurface.current) Palette.surfaceMuted else Palette.bgSubtle

// A single row of a card: horizontally inset plain surface clipped to the edge's shape.
@Composable
@ReadOnlyComposable
fun Modifier.cardRow(edge: CardEdge): Modifier =
  padding(horizontal = Spacing.step4).surface(SurfaceTone.Plain, edge.shape)
