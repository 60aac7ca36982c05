/*
 * Provides a generic top notice and an update-offer card for it. TopNotice animates between values
 * with AnimatedContent, using topNoticeTransition so each notice drops in from above and leaves
 * upward, and wraps every shown value in swipeUpAway so an upward drag past a threshold calls
 * onSwipeAway. UpdateOfferCard lays out an UpdateGlyph, title and message, a close button and an
 * action button.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import life.lifeos.core.designsystem.icons.IconName

/**
 * Shows the current notice at the top, animating between values; the notice can be swiped up to dismiss it.
 */
@Composable
fun <T> TopNotice(
  value: T?,
  onSwipeAway: () -> Unit,
  content: @Composable (T) -> Unit,
) {
  // When value changes, the old content slides up while the new one slides in; when value turns
  // null, the old content leaves and nothing replaces it.
  AnimatedContent(
    targetState = value,
    modifier = Modifier.fillMaxWidth(),
    transitionSpec = { topNoticeTransition() },
    contentAlignment = Alignment.TopCenter,
    label = "top-notice",
  ) { shown ->
    if (shown != null) {
      // The drag modifier sits inside the per-state content, so each shown value keeps its own
      // drag offset.
      Box(Modifier.fillMaxWidth().swipeUpAway(onSwipeAway), contentAlignment = Alignment.TopCenter) {
        content(shown)
      }
    }
  }
}

internal fun topNoticeTransition(): ContentTransform {
  // The slide animates an IntOffset, so the spring needs IntOffset's visibility threshold; the
  // low-bouncy damping gives a slight overshoot on arrival.
  val arrive = spring(
    dampingRatio = Spring.DampingRatioLowBouncy,
    stiffness = Spring.StiffnessMediumLow,
    visibilityThreshold = IntOffset.VisibilityThreshold,
  )
  // The offset lambdas return minus the full height, so content starts and ends exactly one height
  // above its resting place; clip = false keeps the sliding content from being cut off while the
  // container's size animates.
  return ContentTransform(
    slideInVertically(arrive) { -it } + fadeIn(Motion.ease()),
    slideOutVertically(Motion.ease()) { -it } + fadeOut(Motion.ease()),
    sizeTransform = SizeTransform(clip = false),
  )
}

/** Dragging up past one touch target dismisses; a shorter drag snaps back. */
@Composable
private fun Modifier.swipeUpAway(onSwipeAway: () -> Unit): Modifier {
  val density = LocalDensity.current
  // This is the threshold in pixels; for example, a 48 dp target at density 2.0 gives 96 px, so
  // the drag must pass -96 px.
  val threshold = with(density) { Metrics.touchTarget.toPx() }
  var offset by remember { mutableFloatStateOf(0f) }
  // Offsets are clamped to 0 or below, so only upward movement shows; at -30 with a delta of +50
  // the offset becomes 0, not +20.
  val state = rememberDraggableState { delta -> offset = (offset + delta).coerceAtMost(0f) }
  // The offset is read inside the lambda during layout. When a drag stops, only an offset strictly
  // past -threshold dismisses; anything shorter resets to 0.
  return this.offset { IntOffset(0, offset.roundToInt()) }
    .draggable(
      state = state,
      orientation = Orientation.Vertical,
      onDragStopped = {
        if (offset < -threshold) onSwipeAway() else offset = 0f
      },
    )
}

@Composable
fun UpdateOfferCard(text: UpdateOfferText, onOpen: () -> Unit, onClose: () -> Unit) {
  Column(
    modifier = Modifier.widthIn(max = Metrics.toastDockedMaxWidth).fillMaxWidth()
      .surface(SurfaceTone.Overlay, CardShape)
      .testTag("update-offer").padding(start = Spacing.step3, top = Spacing.step3, end = Spacing.step1, bottom = Spacing.step3),
    verticalArrangement = Arrangement.spacedBy(Spacing.step3),
  ) {
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step3), verticalAlignment = Alignment.Top) {
      UpdateGlyph(UpdateGlyphSize.Card)
      // The title and message are merged so accessibility services read them as one item.
      Column(Modifier.weight(1f).semantics(mergeDescendants = true) {}, verticalArrangement = Arrangement.spacedBy(Spacing.xs4)) {
        LifeOSText(text.title, TextStyle.Title, color = Palette.ink)
        LifeOSText(text.message, TextStyle.BodyS, color = Palette.inkSecondary)
      }
      IconButton(IconName.CLOSE, text.close, "update-offer-close", onClose)
    }
    // The start padding equals the glyph width plus the row spacing, which lines the button up
    // with the text column above it.
    LifeOSButton(
      text.action, "update-offer-open", onOpen, Modifier.padding(start = UpdateGlyphSize.Card.side + Spacing.step3),
      size = ButtonSize.Compact,
    )
  }
}

@Composable
fun UpdateGlyph(size: UpdateGlyphSize, modifier: Modifier = Modifier) {
  // clearAndSetSemantics with an empty block hides this decorative glyph from accessibility
  // services.
  Box(
    modifier.size(size.side)
      .background(Palette.accentSoft, CircleShape)
      .clearAndSetSemantics {},
    contentAlignment = Alignment.Center,
  ) { LifeOSIcon(IconName.DOWNLOAD, Modifier, size.icon, Palette.accent) }
}
