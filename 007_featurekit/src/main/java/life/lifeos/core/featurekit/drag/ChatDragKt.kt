@file:JvmName("ChatDragKt")

package life.lifeos.core.featurekit.drag

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Null by default, so drop spots do nothing without a provided ChatDrag.
 */
val LocalChatDrag: ProvidableCompositionLocal<ChatDrag?> = compositionLocalOf { null }

/** Makes this box a drop target for whatever the drag is carrying. Without a
 * [ChatDrag] in the composition the modifier is returned unchanged. */
@Composable
fun Modifier.chatDropSpot(tag: String, spot: DropSpot?): Modifier {
    val drag = LocalChatDrag.current ?: return this
    // The registered State follows later spot values without registering again.
    val current = rememberUpdatedState(spot)
    // Keyed on tag, so a changed tag unregisters the old one.
    DisposableEffect(drag, tag) {
        onDispose { drag.forget(tag) }
    }
    // Bounds are re-registered on every layout pass; a null spot unregisters.
    return onGloballyPositioned {
        if (spot != null) drag.place(tag, it.boundsInRoot(), current)
        else drag.forget(tag)
    }
}
