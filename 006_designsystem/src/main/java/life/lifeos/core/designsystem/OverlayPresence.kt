package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Cheap, shared knowledge of whether any overlay is currently open —
 * and which overlay is frontmost.
 *
 * Keyed by the caller that opened, not a plain counter: overlays need
 * not share one visibility variable while still counting here the
 * instant their own composable is present.
 * Ordered by first presence so [covers] can tell every overlay except
 * the frontmost one that something is above it, without each open
 * composable needing to coordinate with the others directly.
 */
@Stable
class OverlayPresence {
    private val owners = mutableStateMapOf<Any, Long>()
    /**
     * Orders start at 1 because of the pre-increment, while a null layer compares against 0, so
     * any open overlay covers content outside every overlay.
     */
    private var sequence = 0L

    val isOpen: Boolean get() = owners.isNotEmpty()

    /** True when any *other* overlay is currently layered above [layer]. */
    fun covers(layer: OverlayLayer?): Boolean = owners.values.any { it > (layer?.order ?: 0L) }

    /** A handle to pass to [opened] before its presence should count. */
    internal fun layer(): OverlayLayer = OverlayLayer(++sequence)

    fun opened(owner: Any) {
        // Opening again keeps the first order, so a repeat call never moves an owner to the front.
        if (!owners.containsKey(owner)) {
            // A layer keeps the order it got in layer(), so stacking follows creation order, not
            // the order in which opened() runs.
            owners[owner] = when (owner) {
                is OverlayLayer -> owner.order
                else -> ++sequence
            }
        }
    }

    fun closed(owner: Any) {
        owners.remove(owner)
    }
}

val LocalOverlayPresence = staticCompositionLocalOf { OverlayPresence() }

/** Set around each overlay so anything reading [OverlayPresence.covers] knows where it sits. */
val LocalOverlayLayer = staticCompositionLocalOf<OverlayLayer?> { null }

/** Held open for the caller's composition lifetime; for overlays with no visibility gate of their own. */
@Composable
fun OverlayPresenceEffect() {
    rememberOverlayLayer()
}

/**
 * Hosts [content] as one overlay: held open for its own composition
 * lifetime (the same as [OverlayPresenceEffect]) *and* found by
 * anything reading [LocalOverlayLayer] beneath it — how a nested
 * overlay, rather than the one that opened it, gets its own stacking
 * order.
 */
@Composable
fun OverlayPresenceScope(content: @Composable () -> Unit) {
    val layer = rememberOverlayLayer()
    CompositionLocalProvider(LocalOverlayLayer provides layer, content = content)
}

@Composable
private fun rememberOverlayLayer(): OverlayLayer {
    val presence = LocalOverlayPresence.current
    // Keyed on presence, so a different provider gets a fresh layer instead of reusing one from
    // another presence.
    val layer = remember(presence) { presence.layer() }
    DisposableEffect(presence, layer) {
        presence.opened(layer)
        onDispose { presence.closed(layer) }
    }
    return layer
}
