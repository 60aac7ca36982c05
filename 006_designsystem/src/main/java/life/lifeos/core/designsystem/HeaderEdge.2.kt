package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * The [HeaderEdge] that header fragments report their layout to. Null when no shell provides one.
 */
val LocalHeaderEdge = compositionLocalOf<HeaderEdge?> { null }

/**
 * Mark a header fragment so the enclosing [HeaderEdge] learns where it sits on screen. The report
 * is withdrawn when the fragment leaves composition. A no-op when no edge is provided, so previews
 * and standalone components don't have to care.
 */
@Composable
fun Modifier.headerPart(): Modifier {
    val edge = LocalHeaderEdge.current ?: return this
    // One identity per modifier instance, so several callers on one header don't overwrite each
    // other.
    val key = remember { Any() }
    // Keyed on the edge as well, so if a different edge is provided, the report is withdrawn from
    // the old one rather than left behind.
    DisposableEffect(edge, key) { onDispose { edge.forget(key) } }
    // Runs again on every layout change, always under the same key.
    return this.onGloballyPositioned { edge.report(key, it) }
}
