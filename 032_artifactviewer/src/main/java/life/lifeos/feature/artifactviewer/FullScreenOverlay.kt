package life.lifeos.feature.artifactviewer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactFullScreen
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.OverlayBackHandler
import life.lifeos.core.designsystem.OverlayPresenceScope
import life.lifeos.core.featurekit.AppServices

/** Shows the presenter's full-screen artifact over the app, fading in and out. */
@Composable
fun FullScreenOverlay(services: AppServices) {
    val presenter = services.artifacts.services.presenter
    // Keep the last non-null screen so the exit animation still has content to show.
    val stage by presenter.fullScreen.collectAsStateWithLifecycle()
    var display by remember { mutableStateOf<ArtifactFullScreen?>(null) }
    // Written only when it differs, so composition doesn't set state on every pass; a null stage
    // leaves the old screen in place.
    stage?.let { if (it != display) display = it }

    AnimatedVisibility(
        visible = stage != null,
        enter = fadeIn(Motion.ease()),
        exit = fadeOut(Motion.ease()),
    ) {
        // Null only if no screen was ever staged; nothing is drawn then.
        val screen = display ?: return@AnimatedVisibility
        // Held open as an overlay, so a live web view beneath (a document pane) shows its frozen
        // copy instead of drawing above the viewer.
        OverlayPresenceScope {
            // Enabled only while a screen is staged, so back presses reach the app again during the
            // fade-out; inside the viewer's layer, so a sheet opened over the viewer takes back first.
            OverlayBackHandler(stage != null, presenter::closeFullScreen)
            when (val inner = screen.stage) {
                is ArtifactFullScreen.Stage.Media -> MediaViewer(screen, inner.gallery, services)
                is ArtifactFullScreen.Stage.Site -> SiteViewer(screen.viewing, inner.members, services)
            }
        }
    }
}
