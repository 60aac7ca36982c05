package life.lifeos.core.featurekit

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

/**
 * Hides the software keyboard when the user starts dragging this list, so a
 * scroll gesture means "done typing" and the keyboard goes away.
 */
@Composable
public fun HidesKeyboardOnDrag(state: LazyListState) {
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on both state and keyboard, so collection restarts when either changes.
    LaunchedEffect(state, keyboard) {
        state.interactionSource.interactions.collect {
            // Only drag starts hide it, so taps and ongoing drags don't; nothing happens without a
            // controller.
            if (it is DragInteraction.Start) keyboard?.hide()
        }
    }
}
