package life.lifeos.core.designsystem

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInWindow

/** The [SwipeRowGroup] of the nearest enclosing [SwipeRowGroupHost], or null outside one. */
val LocalSwipeRowGroup: ProvidableCompositionLocal<SwipeRowGroup?> = staticCompositionLocalOf { null }

/**
 * Provides one [SwipeRowGroup] to the rows beneath it. Every press is seen first here; a press
 * that the group does not keep open closes the currently open row.
 */
@Composable
fun SwipeRowGroupHost(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Remembered so the rows and the pointerInput key keep one group across recompositions.
    val group = remember { SwipeRowGroup() }
    Box(
        modifier.onPlaced { if (it.attachedUpToRoot()) group.origin = it.positionInWindow() }.pointerInput(group) {
            awaitEachGesture {
                // The Initial pass sees the press before any row. requireUnconsumed = false keeps
                // it from being skipped when already consumed. The press is not consumed here, so
                // rows still receive it.
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                // down.position is local to the Box; adding origin puts it in window coordinates,
                // matching the space origin was measured in.
                if (!group.keepsOpenAt(group.origin + down.position)) group.closeOpen()
            }
        },
        contentAlignment = Alignment.TopStart,
    ) { CompositionLocalProvider(LocalSwipeRowGroup provides group) { content() } }
}
