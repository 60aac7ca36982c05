/*
 * Builds a chart capture. A preview modifier records the drawn content into a remembered graphics
 * layer and then draws that layer, so the layer holds what the screen shows. The layer, the
 * modifier and a ChartSheet built from the face's title, localized caption, sheet look and density
 * go into one ChartCapture, remembered until a key changes.
 */
package life.lifeos.feature.chartartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer

import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.observability.Logger

/**
 * Records the chart's content into a [GraphicsLayer] while it is drawn, and returns a [ChartCapture]
 * holding a preview modifier that redraws the recorded layer, together with the sheet used to share it.
 */
@Composable
fun rememberChartCapture(face: ChartFace, logger: Logger): ChartCapture {
    val layer = rememberGraphicsLayer()
    val localeDensity = LocalDensity.current
    val localizer = LocalLocalizer.current
    val sheetLook =
        SheetLook(
            measurer = rememberTextMeasurer(),
            titleStyle = textStyle(TextStyle.TitleS).copy(color = Palette.ink),
            captionStyle = textStyle(TextStyle.Caption).copy(color = Palette.inkMuted),
            background = Palette.canvas,
        )

    val shareCaption = ChartText.headline(face, localizer).caption
    // Keyed only on the layer, so the modifier object stays the same across recompositions while
    // it still records on every draw pass.
    val preview = remember(layer) {
        Modifier.drawWithContent {
            // Content is drawn only into the layer, and the next line puts the layer on screen, so
            // the layer always holds the latest frame.
            layer.record { this@drawWithContent.drawContent() }
            drawLayer(layer)
        }
    }

    // Only the look's background is a key, so a change to just the measurer or text styles does
    // not rebuild the capture.
    return remember(layer, face, logger, sheetLook.background, shareCaption, localeDensity) {
        ChartCapture(
            layer = layer,
            modifier = preview,
            sheet = ChartSheet(face.title, shareCaption, sheetLook, localeDensity),
            logger = logger,
        )
    }
}
