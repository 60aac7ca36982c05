package life.lifeos.feature.chartartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.contracts.ChartArtifact
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * renders a `chart` artifact: the payload is decoded as a [ChartArtifact], turned into a
 * [ChartFace], and drawn by [ChartView]; a payload that yields no face falls back to the
 * invalid-payload state.
 */
object ChartRenderer : ArtifactRenderer {
    override val type = "chart"

    override val maxSchemaVersion = 1

    @Composable
    override fun Card(context: ArtifactCardContext) {
        val texts =
            StructuredCardTexts(
                loading = text(StringKeys.nativeArtifactsStructuredLoading),
                unavailable = text(StringKeys.nativeArtifactsPreviewUnavailableUnknown),
            )
        // the face is remembered per decoded chart, so ChartFace.of runs again only when the chart
        // value changes, not on every recomposition.
        StructuredArtifactCard(context, ChartArtifact.serializer(), maxSchemaVersion, texts) { chart ->
            val face = remember(chart) { ChartFace.of(chart) }
            // a child logger scoped to this renderer, rebuilt only when the services change
            val logger = remember(context.services) { context.services.logger.child("chart") }
            // a chart that decodes but gives no face is shown as an invalid payload, not as an
            // empty plot.
            if (face == null) {
                context.Fallback(FallbackReason.PayloadInvalid)
            } else {
                ChartView(face, context.origin, logger)
            }
        }
    }
}
