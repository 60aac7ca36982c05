package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/**
 * How a media card looks: its glyph, the actions such a file offers, the shape the tile holds and
 * the label for opening it.
 */
internal data class MediaCardLook(
  val mark: IconName,
  val actions: ArtifactActionSet,
  val aspect: Float,
  val openLabel: StringKey,
)
