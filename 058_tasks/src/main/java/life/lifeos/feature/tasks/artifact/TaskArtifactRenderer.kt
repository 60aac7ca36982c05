/*
 * Adds the "task" artifact type to the artifact renderers. Card decodes the payload with
 * TaskArtifact's serializer through StructuredArtifactCard, turns it into a TaskArtifactFace and
 * shows TaskArtifactView, or falls back when no face can be built. The card view and the template
 * run both open tasks through the private open. That method pushes a TaskRoute on the services
 * navigator, or logs a warning when there is none.
 */
package life.lifeos.feature.tasks.artifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.ArtifactTemplateRun
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.contracts.TaskArtifact
import life.lifeos.core.designsystem.text
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.TasksServices

/**
 * The `task` artifact slot ([TaskArtifact], schema 1).
 */
class TaskArtifactRenderer(private val services: TasksServices) : ArtifactRenderer {
    override val type: String = "task"
    /**
     * Passed to StructuredArtifactCard as the highest payload schema version this card accepts.
     */
    override val maxSchemaVersion: Int = 1
    override val templateActions: Set<String> = setOf("OpenTask")

    @Composable
    override fun Card(context: ArtifactCardContext) {
        val texts = StructuredCardTexts(
            text(StringKeys.nativeArtifactsStructuredLoading),
            text(StringKeys.nativeArtifactsPreviewUnavailableUnknown),
        )
        StructuredArtifactCard(context, TaskArtifact.serializer(), maxSchemaVersion, texts) { task ->
            val face = remember(task) { TaskArtifactFace.of(task) }
            if (face == null) {
                // A payload that yields no face fails the whole card.
                context.Fallback(FallbackReason.PayloadInvalid)
            } else {
                TaskArtifactView(face = face, origin = context.origin, open = ::open)
            }
        }
    }

    /**
     * The callbacks for the template run, remembered once across recompositions.
     */
    @Composable
    override fun templateRun(context: ArtifactCardContext): ArtifactTemplateRun {
        // The context argument plays no part here, and with no keys a new context does not rebuild
        // the run.
        val internalRun = remember {
            TaskTemplateRun(open = ::open, logger = services.reporter.logger)
        }
        return internalRun
    }

    private fun open(route: TaskRoute) {
        val navigator = services.navigator
        if (navigator == null) {
            // Never a silent no-op: the missing navigator is logged.
            services.reporter.logger.warning(
                "task_artifact_open_failed",
                mapOf("reason" to "navigator_absent"),
            )
            return
        }
        navigator.push(route)
    }
}
