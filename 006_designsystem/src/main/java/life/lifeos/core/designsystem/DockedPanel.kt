package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape

/** The shared docked side-panel treatment: a solid rectangular surface at side-panel elevation. */
@Composable
@ReadOnlyComposable
fun Modifier.dockedPanel(): Modifier = elevation(
    layers = Elevation.sidePanel,
    shape = RectangleShape,
    fill = Palette.surface,
)
