/*
 * Shows a square decorative illustration. It gets a themed HTML page from
 * rememberPreparationArtSite and draws it in an HtmlFrameView. The page is rebuilt only when the
 * dark flag, the surface colour or the logger changes. A full-size overlay is drawn after the
 * frame, so it sits on top and consumes pointer changes. Semantics are cleared so the square adds
 * nothing to the accessibility tree.
 */
package life.lifeos.feature.workspacepreparation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.clearAndSetSemantics

import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.observability.Logger
import life.lifeos.core.webisland.HtmlFrameHost
import life.lifeos.core.webisland.HtmlFrameSite
import life.lifeos.core.webisland.HtmlFrameView

/**
 * The decorative waiting illustration, shown as a single-file HTML site. It is hidden from
 * accessibility services and never receives pointer input.
 */
@Composable
fun PreparationArt(
    logger: Logger,
    modifier: Modifier = Modifier,
) {
    val site = rememberPreparationArtSite(logger)
    Box(
        modifier =
            modifier
                .aspectRatio(1f)
                .clearAndSetSemantics { },
        contentAlignment = Alignment.TopStart,
    ) {
        // A null site means the SVG could not be read, so only the blank square and its overlay
        // are drawn.
        if (site != null) {
            // The host is kept across recompositions and is recreated only when the logger
            // changes.
            val frameHost = remember(logger) { HtmlFrameHost(logger) }
            HtmlFrameView(
                site = site,
                host = frameHost,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Overlay that consumes every pointer event so the illustration never receives input.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The loop ends only when the pointerInput coroutine is cancelled, which
                    // happens when this Box leaves the composition.
                    awaitPointerEventScope {
                        while (true) {
                            // Consuming each change marks it as handled for other pointer
                            // handlers.
                            awaitPointerEvent().changes.forEach { it.consume() }
                        }
                    }
                },
        )
    }
}

@Composable
fun rememberPreparationArtSite(logger: Logger): HtmlFrameSite? {
    val dark = LifeOSTheme.isDark
    val surface = Palette.surface
    // Switching theme or surface colour produces a new page, which changes the site passed to
    // HtmlFrameView.
    return remember(dark, surface, logger) {
        PreparationArtSite.of(dark, surface, logger)
    }
}
