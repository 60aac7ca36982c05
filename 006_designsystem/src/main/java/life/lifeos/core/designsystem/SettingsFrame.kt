package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * One settings card: its head, its foot, and an optional notice.
 */
@Immutable
class SettingsFrame(
  val head: SettingsHead,
  val footer: SettingsFooter,
  /** A one-line card message above the foot. */
  val notice: String? = null,
)
