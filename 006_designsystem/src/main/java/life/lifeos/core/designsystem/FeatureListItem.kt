package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/**
 * A single icon + text row inside a feature/benefit list.
 *
 * [life.lifeos.core.designsystem.FeatureCard] maps each `FeatureCardItem` to a
 * `FeatureListItem` to reuse the same icon+text row layout.
 *
 * @property text The row label.
 * @property icon The leading-icon glyph identity. Defaults to [IconName.CHECK]
 *   so a call site that omits it renders a check. Pass any [IconName] to swap
 *   the glyph.
 */
@Immutable
data class FeatureListItem(
    val text: String,
    val icon: IconName = IconName.CHECK,
)
