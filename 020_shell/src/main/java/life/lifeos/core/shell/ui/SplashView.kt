/*
 * Draws the brand wordmark centred on a full-screen, canvas-coloured box, sized by the auth logo
 * height metric and tagged splash for tests.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.BrandWordmark
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette

/** What shows while the session is being restored: the wordmark on the canvas. */
@Composable
fun SplashView() {
    Box(
        modifier = Modifier.fillMaxSize().background(Palette.canvas).testTag("splash"),
        contentAlignment = Alignment.Center,
    ) {
        BrandWordmark(height = Metrics.authLogoHeight)
    }
}
