/*
 * Bundles three localized string keys with one plain, unlocalized kind string.
 */
package life.lifeos.feature.settings.secrets

import life.lifeos.core.strings.StringKey

internal class TargetText(
  val title: StringKey,
  val choose: StringKey,
  val failed: StringKey,
  val kind: String,
)
