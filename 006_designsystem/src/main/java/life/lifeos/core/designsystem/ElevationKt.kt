@file:JvmName("ElevationKt")

package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.innerShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/** Lay the [layers] as shadows along [shape] around a [fill] background, in list order. */
@Composable
@ReadOnlyComposable
fun Modifier.elevation(layers: List<ShadowLayer>, shape: Shape, fill: Color): Modifier {
    // The theme is read here, so a theme switch recomposes callers with the other colors.
    val themeDark = LocalDarkTheme.current
    // partition keeps each group's list order, but every inset layer still lands above the fill.
    val (inset, outset) = layers.partition { it.inset }
    // Outset layers are drawn as drop shadows before the fill.
    val raised = outset.fold(this) { acc, l ->
        acc.dropShadow(shape, l.shadow(themeDark))
    }
    // Inset layers are drawn as inner shadows after the fill.
    return inset.fold(raised.background(fill, shape)) { acc, l ->
        acc.innerShadow(shape, l.shadow(themeDark))
    }
}

/**
 * blur, spread and offset are taken as dp, and the color is resolved for the theme.
 */
fun ShadowLayer.shadow(isDark: Boolean) =
    Shadow(blur.dp, color.toColor(isDark), spread.dp, DpOffset(x.dp, y.dp))
