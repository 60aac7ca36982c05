/*
 * Handles the email-draft type. Cards show the placeholder, and the SendEmailDraft action runs
 * through an EmailDraftTemplateRun built from the artifact id and the shared services.
 */
package life.lifeos.feature.emailartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.ArtifactTemplateRun

/** [ArtifactRenderer] for `email-draft` (schema version 1): the placeholder card plus a `SendEmailDraft` template run backed by [services]. */
class EmailDraftRenderer(private val services: EmailDraftServices) : ArtifactRenderer {

    override val type: String get() = "email-draft"

    /**
     * This is the highest schema version this renderer accepts.
     */
    override val maxSchemaVersion: Int = 1

    override val templateActions: Set<String> = setOf("SendEmailDraft")

    /**
     * The run is remembered per artifact id, so recomposition keeps the same run, and a different
     * id gets a new one.
     */
    @Composable
    override fun templateRun(context: ArtifactCardContext): ArtifactTemplateRun =
        remember(context.artifact.id) { EmailDraftTemplateRun(context.artifact.id, services) }

    @Composable
    override fun Card(context: ArtifactCardContext) {
        EmailDraftPlaceholder(context.origin)
    }
}
