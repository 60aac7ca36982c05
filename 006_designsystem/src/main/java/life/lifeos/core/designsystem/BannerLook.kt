package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import life.lifeos.core.designsystem.icons.IconName

/**
 * The tone-resolved look of a banner, in one place: the fill and ink
 * colors, the icon, and the [LiveRegionMode] the banner should declare —
 * Assertive for [BannerTone.Error], Polite for the rest.
 */
class BannerLook private constructor(
  val fill: Color,
  val ink: Color,
  val icon: IconName,
  val liveRegion: LiveRegionMode,
) {
  /**
   * The constructor is private, so every look comes from of and matches one tone's palette pair.
   */
  companion object {
    /** The resolved look for [tone] under the active palette. */
    @Composable
    fun of(tone: BannerTone): BannerLook = when (tone) {
      BannerTone.Neutral -> BannerLook(Palette.surface, Palette.inkMuted, IconName.INFO, LiveRegionMode.Polite)
      BannerTone.Info -> BannerLook(Palette.infoSoft, Palette.info, IconName.INFO, LiveRegionMode.Polite)
      // Only Error is assertive, so screen readers interrupt current speech for it; other tones
      // wait until speech is idle.
      BannerTone.Error -> BannerLook(Palette.dangerSoft, Palette.danger, IconName.ALERT, LiveRegionMode.Assertive)
      BannerTone.Warning -> BannerLook(Palette.warningSoft, Palette.warning, IconName.ALERT_TRIANGLE, LiveRegionMode.Polite)
      BannerTone.Success -> BannerLook(Palette.successSoft, Palette.success, IconName.CHECK_CIRCLE, LiveRegionMode.Polite)
    }
  }
}
