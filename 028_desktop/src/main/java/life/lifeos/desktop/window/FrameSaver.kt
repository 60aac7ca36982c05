/*
 * Persists the window frame: each collected frame is rounded, passed through the tracker, and the
 * tracker's result is written to the frame files.
 */
package life.lifeos.desktop.window

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import life.lifeos.desktop.DesktopComposition
import kotlin.math.roundToInt

internal class FrameSaver(
    private val tracker: FrameTracker,
    private val composition: DesktopComposition,
) : FlowCollector<Frame> {
    override suspend fun emit(value: Frame) {
        // Rounding to whole units happens here, so a position of 100.6 is stored as 101; the
        // tracker's return value, not the raw frame, is what gets saved.
        val saved = tracker.observe(
            value.position.x.value.roundToInt(),
            value.position.y.value.roundToInt(),
            value.size.width.value.roundToInt(),
            value.size.height.value.roundToInt(),
            value.maximized,
        )

        // The write runs on the IO dispatcher so file work doesn't block the collecting context.
        withContext(Dispatchers.IO) { composition.frameFiles.writeFrame(saved) }
    }
}
