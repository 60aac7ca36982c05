/*
 * Renders "agent-draft" artifacts as cards and supplies the template run for their actions. Card
 * decodes the payload into an AgentDraftSnapshot, derives an AgentProposal from it, then builds a
 * model through cards, follows it and watches whether the artifact is superseded before drawing
 * AgentDraftCard. templateRun rebuilds the same model on demand from the payload and reports
 * refused actions as error toasts.
 */
package life.lifeos.feature.conversation.agentdraft

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.ArtifactTemplateRun
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.contracts.AgentDraftSnapshot
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/** Renders "agent-draft" artifacts as structured cards and provides their template run. */
internal class AgentDraftRenderer(
    private val cards: AgentDraftCards,
) : ArtifactRenderer {
    override val type: String = "agent-draft"
    /**
     * The same schema bound goes to both the card decoder and the template run's payload decode,
     * so both paths accept the same snapshots.
     */
    override val maxSchemaVersion: Int = 1
    override val templateActions: Set<String> = AgentDraftTemplateRun.names

    @Composable
    override fun Card(context: ArtifactCardContext) {
        StructuredArtifactCard<AgentDraftSnapshot>(
            context,
            AgentDraftSnapshot.serializer(),
            maxSchemaVersion,
            StructuredCardTexts(
                loading = text(StringKeys.conversationAgentDraftLoading),
                unavailable = text(StringKeys.conversationAgentDraftUnavailable),
            ),
        ) { draft ->
            val proposal = remember(draft) { AgentProposal.of(draft) }
            // A snapshot that decodes but yields no proposal is shown as an invalid payload
            // instead of a card.
            if (proposal == null) {
                context.Fallback(FallbackReason.PayloadInvalid)
            } else {
                val model =
                    remember(context.roomId, context.artifact, draft) {
                        // The model is rebuilt only when the room, artifact or decoded draft
                        // changes.
                        cards.model(context.roomId, context.artifact, draft)
                    }
                // Keyed on the model so a single collector follows it and is torn down when it changes.
                LaunchedEffect(model) { model.follow() }
                // Lifecycle-aware collection, re-keyed only on room and artifact identity.
                val superseded by
                    remember(context.roomId, context.artifact.id) {
                        // Starts as false until the flow emits, so the card first draws as not
                        // superseded.
                        cards.services.superseded(context.roomId, context.artifact.id)
                    }.collectAsStateWithLifecycle(initialValue = false)
                AgentDraftCard(
                    model = model,
                    proposal = proposal,
                    superseded = superseded,
                )
            }
        }
    }

    @Composable
    override fun templateRun(context: ArtifactCardContext): ArtifactTemplateRun {
        val toasts = LocalToastCenter.current
        val localizer = LocalLocalizer.current
        // A new run is created whenever the context, toast center or localizer changes.
        return remember(context, toasts, localizer) {
            // The model lambda decodes again on each call and applies the same proposal check as
            // Card, giving null for a missing, too-new or invalid payload. On refusal, a null
            // error shows the unknown-error text, and with no toast center nothing is shown.
            AgentDraftTemplateRun(
                cards.services,
                model = {
                    context.payload(AgentDraftSnapshot.serializer(), maxSchemaVersion)
                        ?.takeIf { AgentProposal.of(it) != null }
                        ?.let { cards.model(context.roomId, context.artifact, it) }
                },
                refused = { error ->
                    toasts?.show(
                        error
                            ?.let { failure -> localizer.message(failure) }
                            ?: localizer.text(StringKeys.errorUnknown),
                        ToastCenter.Kind.Error,
                    )
                },
            )
        }
    }
}
