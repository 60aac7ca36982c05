package life.lifeos.core.designsystem

import androidx.compose.ui.platform.ViewConfiguration

/**
 * Wraps the ambient ViewConfiguration but reports a 450 ms long-press
 * timeout, leaving every other threshold as the ambient value.
 */
internal class HoldViewConfiguration(
    private val base: ViewConfiguration,
) : ViewConfiguration by base {
    /**
     * Only this timeout changes; touch slop and other thresholds delegate to base.
     */
    override val longPressTimeoutMillis: Long
        get() = 450L
}
