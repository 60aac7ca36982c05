package life.lifeos.core.webisland

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import java.awt.BorderLayout

import javax.swing.JPanel

import life.lifeos.core.designsystem.LocalOverlayLayer
import life.lifeos.core.designsystem.LocalOverlayPresence

/**
 * Embeds a [CefWebIsland] in Compose.
 *
 * The page path is registered with the island while this view is in the composition and unregistered on disposal.
 */
@Composable
fun CefIslandView(
    island: CefWebIsland,
    modifier: Modifier,
    /** Path of the page shown in this island. */
    path: String?,
) {
    // While an overlay covers this island, show a frozen copy of the page instead of the live browser.
    val presence = LocalOverlayPresence.current
    val layer = LocalOverlayLayer.current
    val overlaid = presence.covers(layer)

    val state by island.state.collectAsStateWithLifecycle()
    // Identity token under which this view registers its path with the island.
    val owner = remember { Any() }
    DisposableEffect(island, owner) {
        island.register(owner, path)
        onDispose { island.unregister(owner) }
    }
    // Re-registered on every composition so the current path always reaches the island.
    SideEffect { island.register(owner, path) }

    // A fresh snapshot holder whenever the island or its page state changes.
    val snapshot = remember(island, state.path, state.prepared, state.problem, state.isLoading) {
        island.overlaySnapshot()
    }
    // Raised by the frozen page's retry. It serves only as an effect key.
    var captures by remember { mutableIntStateOf(0) }

    // Keyed on captures so that a retry captures again even when nothing else changed. A capture
    // needs a path, a prepared page and no load in progress. In any other state, the frozen copy
    // is cleared.
    LaunchedEffect(snapshot, overlaid, captures) {
        if (overlaid && state.path != null && state.prepared && !state.isLoading) {
            snapshot.capture { island.snapshot() }
        } else {
            snapshot.clear()
        }
    }
    // Clears the holder when it is replaced or when the view leaves the composition.
    DisposableEffect(snapshot) { onDispose { snapshot.clear() } }

    Box(modifier = modifier) {
        if (overlaid) {
            FrozenWebPage(
                snapshot = snapshot,
                modifier = Modifier.fillMaxSize(),
                retry = { captures++ },
            )
        } else {
            // Live browser, hosted in a Swing panel.
            LivePage(island = island, modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun LivePage(island: CefWebIsland, modifier: Modifier) {
    // Remembered so that the same panel goes to SwingPanel and later to detach.
    val container = remember { JPanel(BorderLayout()) }

    SwingPanel(
        factory = { container },
        modifier = modifier,
        update = { island.attach(it) },
    )

    // Detaches the panel when this live page leaves the composition, such as when an overlay
    // appears.
    DisposableEffect(island, container) {
        onDispose { island.detach(container) }
    }
}
