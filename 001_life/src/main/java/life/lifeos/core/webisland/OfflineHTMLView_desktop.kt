package life.lifeos.core.webisland

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.awt.BorderLayout
import javax.swing.JPanel
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import life.lifeos.core.designsystem.LocalOverlayLayer
import life.lifeos.core.designsystem.LocalOverlayPresence
import life.lifeos.core.observability.Logger
import org.cef.browser.park

/**
 * Shared by every snapshotter so offscreen captures run one at a time.
 */
private val snapshotQueue = Mutex()

@Composable
fun OfflineHTMLView(
    bundle: OfflineBundle,
    host: OfflineHTMLHost,
    modifier: Modifier = Modifier,
    layoutWidth: Dp = Dp.Unspecified,
) {
    // Lets the effect and callbacks read the latest host without reopening the page when only the
    // host changes.
    val currentHost = rememberUpdatedState(host)
    val page = remember(bundle) { mutableStateOf<OfflineCefPage?>(null) }
    LaunchedEffect(bundle) {
        page.value =
            OfflinePages.open(
                OfflineSite(bundle),
                currentHost.value.logger,
                { currentHost.value.onLinkUnavailable() },
            ).also {
                // A null page means it could not be opened, so the host is told.
                if (it == null) currentHost.value.onViewUnavailable()
            }
    }
    DisposableEffect(bundle) {
        onDispose { page.value?.close() }
    }
    page.value?.let { loaded ->
        OfflineCefView(loaded, currentHost.value.logger, modifier)
    } ?: Box(modifier)
}

@Composable
internal fun OfflineCefView(
    page: OfflineCefPage,
    logger: Logger,
    modifier: Modifier,
) {
    val presence = LocalOverlayPresence.current
    val layer = LocalOverlayLayer.current
    val occluded = presence.covers(layer)
    val loading by page.loading.collectAsStateWithLifecycle()
    // Recreated whenever the page or its loading state changes.
    val frozen =
        remember(page, loading) {
            WebOverlaySnapshot(logger)
        }
    // Bumped by the frozen page's retry action to run the capture again.
    var snapshotAttempt by remember { mutableIntStateOf(0) }
    // Capture only when an overlay covers the page and loading has finished; otherwise clear it so
    // an old image is never shown over a live page.
    LaunchedEffect(frozen, occluded, snapshotAttempt) {
        if (occluded && !loading) {
            frozen.capture { page.snapshot() }
        } else {
            frozen.clear()
        }
    }
    DisposableEffect(frozen) { onDispose { frozen.clear() } }
    // Once covered, the browser window is parked first and the live panel goes a frame later, so
    // the window is out of the panel before X destroys the panel. On X11 a window back from parking
    // stays grey, since Chromium then draws only what changes; once the panel is in place again, a
    // capture makes the page draw one whole frame. Each change is taken in turn, so a parked window
    // always goes through the frozen state and back into a new panel.
    val covered by rememberUpdatedState(occluded)
    val parked by produceState(false, page) {
        snapshotFlow { covered }.collect { now ->
            if (now) {
                page.browser.park()
                withFrameNanos {}
                value = true
            } else if (value) {
                value = false
                delay(REDRAW_DELAY_MILLIS)
                try {
                    page.snapshot()
                } catch (_: WebSnapshotException) {
                    // A page that can't be captured is left as it is.
                }
            }
        }
    }
    Box(modifier = modifier) {
        // While covered, the frozen image replaces the Swing panel, which would otherwise draw
        // above the overlay.
        if (parked) {
            FrozenWebPage(
                snapshot = frozen,
                modifier = Modifier.fillMaxSize(),
                retry = { snapshotAttempt++ },
            )
        } else {
            OfflineCefMount(page, Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun OfflineCefMount(
    page: OfflineCefPage,
    modifier: Modifier,
) {
    val host =
        remember {
            // Remembered so that attach and detach always receive the same panel.
            JPanel(BorderLayout())
        }
    SwingPanel(
        factory = { host },
        modifier = modifier,
        update = { page.attach(it) },
    )
    DisposableEffect(page, host) {
        onDispose { page.detach(host) }
    }
}

/** How long after the live panel is mounted again the page is asked for a whole frame. */
private const val REDRAW_DELAY_MILLIS = 150L

@Composable
internal fun rememberHTMLSnapshotter(logger: Logger): HTMLSnapshotter? =
    remember(logger) {
        OffscreenSnapshotter(CefOffscreenPages(logger), snapshotQueue, logger)
    }
