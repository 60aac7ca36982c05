package life.lifeos.core.featurekit

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

/**
 * How the keyboard is dismissed on a drag. From API 30 the insets controller
 * allows a finger-following collapse; older versions collapse the keyboard
 * once when the drag starts.
 */
public enum class KeyboardDismissal {
    /** API 30+: the keyboard collapse follows the drag. */
    FollowsDrag,

    /** Pre-30: the keyboard is hidden once when the drag starts. */
    OnDragStart,
    ;

    /**
     * For example, of(29) gives OnDragStart, while of(30) and higher give FollowsDrag.
     */
    public companion object {
        /** The smallest SDK that exposes the insets-controller machinery this adapter needs. */
        private const val CONTROLLED_INSETS_SDK = 30

        /** Platform behavior for a device whose OS reports [sdk]. */
        public fun of(sdk: Int): KeyboardDismissal =
            if (sdk >= CONTROLLED_INSETS_SDK) FollowsDrag else OnDragStart
    }
}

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
