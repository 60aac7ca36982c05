/*
 * Renders an inline conversation card for a proposed agent, driven by the phase that
 * AgentDraftModel exposes as a flow. AgentDraftCard collects that phase once and passes the same
 * value down to ProposalCard, ProposalHead and AgentDraftActions, so all parts of the card
 * recompose together. The shown name switches from the proposal's name to the created agent's name
 * once the phase is Created. Only then, and only if the proposal connects WhatsApp, does a
 * suggestion row follow the card, and its click asks the model to open the connector.
 */
package life.lifeos.feature.conversation.agentdraft

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.SuggestionRow
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

// The create-an-agent card: a head (bot tile + name + status), the proposal's
// fact line and description, and the draft actions. Once the agent is created
// and the proposal connects WhatsApp, a connect suggestion follows the card.
@Composable
internal fun AgentDraftCard(
    model: AgentDraftModel,
    proposal: AgentProposal,
    superseded: Boolean,
) {
    // Collected with lifecycle awareness, so the phase flow is only read while the host lifecycle
    // is at least started.
    val phase by model.phase.collectAsStateWithLifecycle()
    // The safe cast yields null for every phase other than Created, so both the name override and
    // the connect row depend on this one value.
    val created = phase as? AgentDraftPhase.Created
    // A name carried by the Created phase wins over the proposal's name, so the head text and the
    // region label both show it.
    val name = created?.name ?: proposal.name
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        ProposalCard(model, proposal, phase, name, superseded)
        // Both checks are needed: a proposal that does not connect WhatsApp never shows the row.
        // If the phase later moves from Created to any other phase, created becomes null and the
        // row disappears.
        if (created != null && proposal.connectsWhatsApp) {
            ConnectWhatsApp(model)
        }
    }
}

// After the Agent exists, offer the WhatsApp connector; the model opens it.
@Composable
private fun ConnectWhatsApp(model: AgentDraftModel) {
    val label = text(
        StringKeys.nativeCapabilitiesPageConnect,
        mapOf("service" to text(StringKeys.nativeCapabilitiesServiceWhatsappName)),
    )
    // Keying remember on model keeps the same lambda across recompositions, so the suggestion item
    // gets a stable perform value. A different model instance builds a fresh lambda bound to it.
    val onClick = remember(model) { { model.openConnector("whatsapp") } }
    SuggestionRow(
        listOf(
            SuggestionItem(
                label = label,
                testId = "agent-draft-connect-whatsapp",
                icon = IconName.WHATSAPP,
                perform = onClick,
            ),
        ),
    )
}

// The status dot, sized as a spacing-scale step.
private val StatusDot = Spacing.n6

@Composable
private fun ProposalCard(
    model: AgentDraftModel,
    proposal: AgentProposal,
    phase: AgentDraftPhase,
    name: String,
    superseded: Boolean,
) {
    // Names the thing under review and that it is a proposal.
    val region = text(StringKeys.conversationAgentDraftRegion, mapOf("name" to name))
    // There is no top padding here, because the head row's own padding already supplies the gap
    // above the body and the actions.
    val sides = Modifier.padding(
        start = Spacing.step3,
        end = Spacing.step3,
        bottom = Spacing.step3,
    )
    // widthIn comes before fillMaxWidth, so the card fills the row but never grows past
    // inlineCardWidth.
    val modifier = Modifier
        .widthIn(max = Metrics.inlineCardWidth)
        .fillMaxWidth()
        .surface(SurfaceTone.Raised, CardShape)
        // mergeDescendants = false: the card is a region around the actions,
        // so the buttons stay their own semantics nodes.
        .semantics(mergeDescendants = false) { contentDescription = region }
        .testTag("agent-draft-card")
    // Column order sets the reading order: the head, then the fact and description block, then the
    // actions.
    Column(modifier = modifier) {
        ProposalHead(name, phase)
        Column(
            modifier = sides,
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // The fact kind's line with its slot filled by the fact's value.
            LifeOSText(
                text = text(
                    proposal.fact.kind.line,
                    mapOf(proposal.fact.kind.slot to proposal.fact.value),
                ),
                style = TextStyle.Label,
                color = Palette.inkMuted,
                modifier = Modifier.testTag(proposal.fact.kind.testId),
            )
            LifeOSText(
                text = proposal.does,
                style = TextStyle.BodyS,
                color = Palette.ink,
                modifier = Modifier.testTag("agent-draft-does"),
            )
        }
        // The Box only gives the actions the same side and bottom padding as the body above them.
        Box(modifier = sides) {
            AgentDraftActions(model, phase, superseded)
        }
    }
}

@Composable
private fun ProposalHead(name: String, phase: AgentDraftPhase) {
    // Once Created, the head names the existing Agent and shows a status dot.
    val created = phase is AgentDraftPhase.Created
    Row(
        modifier = Modifier.padding(Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlyphTile(icon = IconName.BOT)
        // weight(1f) gives the text column all the width left after the tile, so long names stay
        // beside the glyph.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
        ) {
            // The test tag changes once the agent exists, so tests can tell a draft name from a
            // created agent's name.
            LifeOSText(
                text = name,
                style = TextStyle.LabelL,
                color = Palette.ink,
                modifier = Modifier.testTag(if (created) "agent-draft-agent-name" else "agent-draft-name"),
            )
            // Polite live region, so status changes are announced.
            Row(
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The dot is drawn only for Created. Deleted and every other phase show the status
                // text alone.
                if (created) {
                    Box(
                        modifier = Modifier
                            .size(StatusDot)
                            .background(
                                color = Palette.success,
                                shape = CircleShape,
                            ),
                    )
                }
                LifeOSText(
                    text = text(
                        when (phase) {
                            is AgentDraftPhase.Created -> StringKeys.conversationAgentDraftCreated
                            // Created is matched by type and Deleted by equality with a single
                            // object. Any other phase falls through to the new-agent label.
                            AgentDraftPhase.Deleted -> StringKeys.agentsStatusDeleted
                            else -> StringKeys.nativeConversationAgentDraftNewAgent
                        },
                    ),
                    style = TextStyle.Label,
                    color = Palette.inkSecondary,
                )
            }
        }
    }
}
