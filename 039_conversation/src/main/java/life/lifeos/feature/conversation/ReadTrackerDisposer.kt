/*
 * Acts as a DisposableEffect's cleanup result, marking the shared read tracker inactive once the
 * effect is disposed.
 */
package life.lifeos.feature.conversation

import androidx.compose.runtime.DisposableEffectResult
import life.lifeos.feature.conversation.model.ReadTracker

internal class ReadTrackerDisposer(
    private val reads: ReadTracker,
) : DisposableEffectResult {
    override fun dispose() {
        reads.isActive = false
    }
}
