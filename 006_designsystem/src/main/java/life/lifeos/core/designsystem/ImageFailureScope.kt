package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Stable

/**
 * The receiver of a custom failure indicator, so it can render any Compose content while
 * reading the cause. Exposes [BoxScope] so the indicator can `align` freely.
 */
@Stable
interface ImageFailureScope : BoxScope {
    /**
     * The throwable that made the image fail, or null when there is none.
     */
    val cause: Throwable?
}
