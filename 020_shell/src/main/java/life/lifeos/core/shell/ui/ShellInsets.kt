package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.shell.navigation.Pane

/**
 * [windowInsetsPadding] by the safe-drawing insets, limited to the sides of
 * [pane].
 */
@Composable
fun Modifier.paneInsets(pane: Pane): Modifier =
    windowInsetsPadding(WindowInsets.safeDrawing.only(pane.sides))
