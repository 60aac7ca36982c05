package life.lifeos.core.designsystem

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow

/**
 * Renders a file name on one line without losing its extension: the middle gives way, not the kind.
 *
 * Once the rendered width is known, the name is re-fitted with [FileNameFit] against the same
 * style, and shown again only when the fit changed.
 */
@Composable
fun FileNameText(
    name: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = Palette.ink,
) {
    val measurer = rememberTextMeasurer()
    // The measurer gets exactly the style Text draws with, so measured and rendered widths agree.
    val composeStyle = LocalTextStyle.current.merge(textStyle(style))
    // Keyed on name, so a new name starts from its full text before re-fitting.
    var shown by remember(name) { mutableStateOf(name) }

    // Fitting always starts from name, not shown, so it never stacks ellipses. State is written
    // only on change, which ends the layout-recompose loop.
    Text(
        text = shown,
        style = composeStyle,
        color = color,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { layout ->
            val widthPx = layout.layoutInput.constraints.maxWidth
            val fitted = FileNameFit.fit(name, widthPx) { text ->
                measurer.measure(text, composeStyle, softWrap = false, maxLines = 1).size.width
            }
            if (fitted != shown) shown = fitted
        },
        modifier = modifier,
    )
}
