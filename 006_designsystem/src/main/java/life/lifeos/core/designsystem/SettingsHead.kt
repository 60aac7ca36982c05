/*
 * Holds a settings card's head: its icon, title, subtitle and an optional provider logo.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

@Immutable
class SettingsHead(
  val icon: IconName,
  val title: String,
  val sub: String,
  /** Optional provider logo. */
  val logo: ProviderLogo? = null,
)
