package life.lifeos.feature.chartartifact

import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.contracts.ChartKind
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * the renderer-built presentation text for a chart: a title and a caption. The mark follows the
 * kind: a line chart gets the line icon, everything else the bar icon.
 */
object ChartText {
    /**
     * the header copy, resolved against [localizer]. The caption names the source when there is
     * one, otherwise the unit, otherwise nothing.
     */
    fun headline(face: ChartFace, localizer: Localizer): ArtifactHeadline {
        // the source wins even when a unit is set; with neither, the caption is an empty string,
        // not null.
        val caption = face.source?.let { localizer.text(StringKeys.nativeArtifactsCaptionChart, mapOf("source" to it)) } ?: face.unit.orEmpty()
        // every kind other than Line gets the bar icon.
        val glyph = if (face.kind == ChartKind.Line) IconName.LINE_CHART else IconName.BAR_CHART
        return ArtifactHeadline(glyph, face.title, caption)
    }
}
