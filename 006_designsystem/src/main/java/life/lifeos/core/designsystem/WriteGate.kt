package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Whether writes are allowed in the current composition. True unless a caller
 * provides otherwise.
 */
val LocalWriteGate: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

/**
 * The surface's live write gate, for write affordances to consume — this
 * composition's gate combined with a per-surface [writes] condition. A surface
 * that passes `writes = false` is never gated; every other surface keeps the
 * default and follows [LocalWriteGate].
 */
@Composable
fun rememberCanWrite(writes: Boolean = true): Boolean =
    if (writes) LocalWriteGate.current else true
