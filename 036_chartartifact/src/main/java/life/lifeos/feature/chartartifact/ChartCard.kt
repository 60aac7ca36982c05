package life.lifeos.feature.chartartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.ArtifactAction
import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactActionTarget
import life.lifeos.core.artifacts.ArtifactCardFrame
import life.lifeos.core.artifacts.ArtifactCardStage
import life.lifeos.core.artifacts.ArtifactFrameSpec
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.ChartLegend
import life.lifeos.core.artifacts.ChartPlot
import life.lifeos.core.artifacts.LocalArtifactCardStage
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

/**
 * The chart card. A drawable chart shows its plot (with a legend for several series) and offers a
 * download export of the captured plot. A chart that can't be drawn loses only the plot: a warning
 * is logged for its kind and a quiet `Notice` explains the missing plot.
 */
@Composable
fun ChartView(
    face: ChartFace,
    origin: ArtifactViewing,
    logger: Logger,
) {
    // Computed on every composition. Only a changed value rebuilds the spec below.
    val headline = ChartText.headline(face, LocalLocalizer.current)
    // The capture seam lives here because the export needs it; the plot carries the same
    // modifier, so the export captures the rendered chart.
    val capture = rememberChartCapture(face, logger)

    // Export only for the drawable kind: there is something to save.
    val spec =
        remember(origin, headline, capture) {
            // Rebuilt only when origin, headline or capture changes. The headline is a key, so a
            // change in the localized text replaces the spec.
            ArtifactFrameSpec(
                target =
                    ArtifactActionTarget(
                        origin = origin,
                        exports =
                            if (face.drawable) {
                                mapOf(ArtifactAction.Download to capture.export)
                            } else {
                                // With no export entry, a chart that can't be drawn offers no
                                // download.
                                emptyMap()
                            },
                    ),
                headline = headline,
                actions = ArtifactActionSet.Chart,
            )
        }
    // Read here and passed down, so the plot's height follows where the card is staged.
    val panel = LocalArtifactCardStage.current == ArtifactCardStage.Panel

    ArtifactCardFrame(spec = spec, cover = {
        // A chart that can't be drawn gets no plot.
        if (face.drawable) {
            ChartPreview(face, panel, capture.modifier)
        }
    }) {
        if (!face.drawable) {
            // The missing plot is disclosed, not silent; `Notice` keeps it quiet.
            val kind = face.kind
            // Keyed on the kind, so the warning is logged once when the card enters composition
            // and again only if the kind changes, not on every recomposition.
            LaunchedEffect(kind) {
                logger.warning("chart_kind_unknown", mapOf("kind" to face.kind.raw))
            }
            InlineStatus(
                text = text(StringKeys.nativeArtifactsFallbackNote),
                modifier =
                    Modifier.padding(
                        start = Spacing.step3,
                        end = Spacing.step3,
                        bottom = Spacing.step3,
                    ),
                tone = InlineStatusTone.Notice,
            )
        }
    }
}

/**
 * The plot and, for a multi-series chart, its legend below it, filling the card's width. [capture]
 * is the capture seam the export measures, so it measures exactly what is drawn.
 */
@Composable
private fun ChartPreview(
    face: ChartFace,
    panel: Boolean,
    capture: Modifier,
) {
    // The capture modifier comes after the padding, so the export captures the plot and legend but
    // not the surrounding padding.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = Spacing.step3, end = Spacing.step3, bottom = Spacing.step3)
                .then(capture),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Panel viewing gets the taller plot; otherwise the inline height.
        ChartPlot(
            figure = face.figure,
            height = if (panel) Metrics.chartHeightPanel else Metrics.chartHeight,
        )
        // A single series needs no key.
        if (face.lines.size > 1) {
            ChartLegend(face.lines)
        }
    }
}
