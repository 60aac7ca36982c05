/*
 * Renders "calendar-day" artifact cards by letting StructuredArtifactCard decode the payload with
 * the CalendarDayArtifact serializer, capped at schema version 1, and then mapping the decoded day
 * to a CalendarDayFace. If the mapping fails, the card shows a PayloadInvalid fallback; otherwise
 * CalendarDayView draws the face. Template rows go through dayTemplateRow with the same version
 * cap.
 */
package life.lifeos.feature.calendarartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.ArtifactTemplateRow
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.contracts.CalendarDayArtifact

object CalendarDayRenderer : ArtifactRenderer {
    override val type = "calendar-day"
    override val maxSchemaVersion = 1

    @Composable
    override fun Card(context: ArtifactCardContext) {
        StructuredArtifactCard(
            context = context,
            serializer = CalendarDayArtifact.serializer(),
            maxSchemaVersion = maxSchemaVersion,
            texts = calendarTexts(),
        ) { day ->
            val face = remember(day) { CalendarDayFace.of(day) }
            // A null face means the decoded day could not be turned into a displayable face.
            if (face == null) {
                context.Fallback(FallbackReason.PayloadInvalid)
            } else {
                CalendarDayView(
                    face = face,
                    origin = context.origin,
                    tools = CalendarTools(context.services.presenter, null),
                )
            }
        }
    }

    @Composable
    override fun templateRow(context: ArtifactCardContext): ArtifactTemplateRow =
        dayTemplateRow(context, maxSchemaVersion)
}
