/*
 * Draws a full-size box painted in the palette's canvas colour, with no content inside, tagged so
 * UI tests can assert that the detail pane holds nothing.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Palette

/** The detail pane while nothing is selected: the bare canvas. */
@Composable
fun DetailPlaceholder() {
    Box(Modifier.fillMaxSize().background(Palette.canvas).testTag("detail-placeholder"))
}
