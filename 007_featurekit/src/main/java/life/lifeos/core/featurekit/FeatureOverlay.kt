package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable

/**
 * An overlay contributed by a feature, shown at [anchor].
 */
public class FeatureOverlay(
    public val owner: String,
    public val anchor: OverlayAnchor,
    public val content: @Composable () -> Unit,
)
