package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/**
 * A feature-list row with a leading icon, as shown by [FeatureCard].
 *
 * @property text The row label.
 * @property icon The leading-icon glyph identity.
 */
data class FeatureCardItem(
    val text: String,
    val icon: IconName,
)
