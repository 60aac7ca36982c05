package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable

/**
 * A handle for one overlay host layer.
 */
@Stable
class OverlayLayer internal constructor(
    internal val order: Long,
)
