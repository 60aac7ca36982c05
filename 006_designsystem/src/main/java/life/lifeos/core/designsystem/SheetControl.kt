package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable

/**
 * Sheet close handle. Callers request close; the container performs the material exit transition.
 */
@Stable
class SheetControl internal constructor(
    private val closing: () -> Unit,
) {
    /**
     * Only forwards to the container's lambda; hiding and dismissal happen there.
     */
    fun close() {
        closing()
    }
}
