package life.lifeos.core.featurekit

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Hides the keyboard when [state]'s list is dragged; the modifier itself is returned unchanged. */
@Composable
public fun Modifier.dismissesKeyboard(state: LazyListState): Modifier {
    // Starts the drag watcher as part of composing this modifier call.
    HidesKeyboardOnDrag(state)
    return this
}
