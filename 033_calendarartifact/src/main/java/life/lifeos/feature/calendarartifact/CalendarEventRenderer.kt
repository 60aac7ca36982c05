package life.lifeos.feature.calendarartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.ArtifactTemplateRow
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.contracts.CalendarEventArtifact

/**
 * Renderer for [CalendarEventArtifact]. The rich [Card] shows the event with its own tools, and
 * [templateRow] builds the template row that can send edits through [edits].
 */
class CalendarEventRenderer(
    private val edits: EventEditSender,
) : ArtifactRenderer {

    override val type: String = "calendar-event"

    /** The maximum schema version this renderer understands. */
    override val maxSchemaVersion: Int = 1

    @Composable
    override fun Card(context: ArtifactCardContext) {
        // The payload is decoded with the event serializer and checked against maxSchemaVersion
        // before the content lambda runs.
        StructuredArtifactCard(
            context = context,
            serializer = CalendarEventArtifact.serializer(),
            maxSchemaVersion = maxSchemaVersion,
            texts = calendarTexts(),
        ) { event ->
            // Mapped once per artifact value.
            val face = remember(event) { CalendarEventFace.of(event) }
            // A payload that doesn't map to a face falls back instead of rendering.
            if (face == null) {
                context.Fallback(FallbackReason.PayloadInvalid)
            } else {
                // Tools are built from the host's presenter and this renderer's edits, matching
                // what the template row sends through.
                CalendarEventView(
                    face = face,
                    origin = context.origin,
                    tools = CalendarTools(context.services.presenter, edits),
                )
            }
        }
    }

    /**
     * Uses the same edits sender and schema ceiling as Card, so both paths accept the same payload
     * versions.
     */
    @Composable
    override fun templateRow(context: ArtifactCardContext): ArtifactTemplateRow =
        eventTemplateRow(context, edits, maxSchemaVersion)
}
