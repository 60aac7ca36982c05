package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.MarkShape
import life.lifeos.core.designsystem.surface

/**
 * Where a placed artifact sits: [frame] for the gallery as a whole and [tile] for each
 * image in it.
 */
internal class GalleryPlace(val frame: Modifier, val tile: Modifier) {
  /**
   * Inside, or any non-feed spot with several frames, takes the else branch: full width, each tile
   * clipped to the mark shape.
   */
  companion object {
    @Composable
    @ReadOnlyComposable
    fun of(spot: UiCardSpot, sole: Boolean): GalleryPlace =
      when {
        // Checked before the sole case, so a lone frame in the feed keeps the fixed feed width and
        // never bleeds.
        spot == UiCardSpot.Feed ->
          GalleryPlace(
            // One measure with the card beside it.
            Modifier.widthIn(max = FEED_WIDTH).defaultMinSize(minWidth = FEED_WIDTH).fillMaxWidth(),
            Modifier.surface(SurfaceTone.Raised, CardShape),
          )
        // A lone frame bleeds the card's own gutter.
        sole && spot != UiCardSpot.Inside ->
          GalleryPlace(
            Modifier.fillMaxWidth().bleed(CardPadding, spot == UiCardSpot.End),
            Modifier,
          )
        else -> GalleryPlace(Modifier.fillMaxWidth(), Modifier.clip(MarkShape))
      }
  }
}
