package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing

// Empty placeholder content
private val messageArtifactsContent: @Composable () -> Unit = {}

/// Aspect ratio of a square, the fallback for media whose aspect is unknown.
private const val SQUARE = 1.0

/**
 * The shared artifact set for a timeline message bubble: the media, then the agent media,
 * then the cards, then the meta row.
 *
 * Leads in alignment with the bubble (own messages hug the trailing edge).
 */
@Composable
fun MessageArtifacts(
    artifacts: List<RoomArtifact>,
    roomId: String,
    messageId: String,
    isOwn: Boolean,
    layout: ArtifactCardLayout = ArtifactCardLayout.Column,
    meta: @Composable () -> Unit = {},
) {
    val registry = LocalArtifactRenderers.current
    val ids = artifacts.map { it.id }
    // The references read for these artifacts.
    // Keyed by the artifact IDs so it re-reads when the message's artifacts change. `null` until
    // read, `{}` when nothing is linked.
    var references by remember(ids) { mutableStateOf<Map<String, List<String>>?>(null) }
    LaunchedEffect(ids) {
        // Once this runs, references is never null: a missing registry, service or result all
        // become an empty map.
        references = registry?.services?.references?.read(artifacts, roomId) ?: emptyMap()
    }
    // A missing registry counts as disabled, because null is not equal to false.
    val mediaEnabled = registry?.isDisabled("file", 1) == false
    val plan = MessageArtifactPlan.make(artifacts, references, mediaEnabled)
    val aspects = registry?.services?.aspects
    // Keyed on aspects so the lambda keeps its identity across recompositions until the service
    // changes.
    val aspect = remember(aspects) { { artifact: RoomArtifact -> aspects?.aspect(artifact) ?: SQUARE } }
    // The agent media's shape, decided from the aspects of its artifacts.
    val agentShape = AgentMediaShape.of(plan.agentMedia, aspect)
    // Only a single agent artifact can become a card. Two or more stay in the agent media section
    // whatever their shape.
    val agentCard = plan.agentMedia.singleOrNull()
        ?.takeIf { agentShape == AgentMediaShape.Card }
    // A lone Card-shaped agent artifact joins the cards as its own card, with no members.
    val cards = plan.cards + listOfNotNull(agentCard?.let { MessageArtifactPlan.Card(it, emptyList()) })

    val slot: @Composable (MessageArtifactPlan.Card) -> Unit = { card ->
        key(card.id) {
            val origin = remember(card.artifact, roomId, messageId) {
                ArtifactViewing(card.artifact, roomId, messageId)
            }
            ArtifactCardSlot(origin, card.members)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = if (isOwn) Alignment.End else Alignment.Start,
    ) {
        if (plan.media.isNotEmpty()) {
            val media = remember(plan.media[0], roomId, messageId) {
                ArtifactViewing(plan.media[0], roomId, messageId)
            }
            // The meta row rides on the media only when no later section will draw it, so it is
            // not shown twice.
            val mediaMeta = meta.takeIf { cards.isEmpty() && plan.agentMedia.isEmpty() }
            // Without an aspects service the media is never treated as wide and falls back to the
            // collage.
            val wide = aspects != null &&
                VideoMessage.fits(plan.media, remember(aspects) { aspects::aspect })
            if (wide) VideoMessageView(media, mediaMeta) else MediaCollageView(plan.media, media, mediaMeta)
        }
        // The agent media, viewed from its first artifact; the meta row follows it only when
        // no cards come after.
        plan.agentMedia.firstOrNull()?.let { lead ->
            val media = remember(lead, roomId, messageId) {
                ArtifactViewing(lead, roomId, messageId)
            }
            AgentMedia(plan.agentMedia, agentShape, media, meta.takeIf { cards.isEmpty() })
        }
        if (cards.isNotEmpty()) {
            // The caller picks the layout: a column by default, or rows.
            if (layout == ArtifactCardLayout.Rows) {
                // Rows take a count and an index, so each cell draws through the same keyed slot
                // as the column.
                ArtifactCardRows(cards.size) { slot(cards[it]) }
            } else cards.forEach { slot(it) }
            // With cards present, the meta row always comes last, after every card.
            meta()
        }
    }
}

@Composable
private fun AgentMedia(
    media: List<RoomArtifact>,
    shape: AgentMediaShape,
    origin: ArtifactViewing,
    meta: (@Composable () -> Unit)?,
) {
    when (shape) {
        AgentMediaShape.Message -> VideoMessageView(origin, meta)
        AgentMediaShape.Set -> Column(
            // Narrower for a lone tile; only the width is constrained.
            modifier = Modifier.agentMediaWidth(media.size == 1),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            // Meta trails the grid at the trailing edge.
            horizontalAlignment = Alignment.End,
        ) {
            ImageSetView(media, origin)
            meta?.invoke()
        }
        // Card-shaped media is drawn among the cards instead.
        AgentMediaShape.Card, AgentMediaShape.None -> {}
    }
}

/**
 * The width for the [AgentMediaShape.Set] column: the full width in the feed, otherwise
 * capped, with a smaller cap for a lone cell.
 */
@Composable
private fun Modifier.agentMediaWidth(single: Boolean): Modifier =
    if (LocalArtifactSpan.current == ArtifactSpan.Feed) {
        fillMaxWidth()
    } else {
        // fillMaxWidth after widthIn fills the space up to the cap, never beyond it.
        widthIn(max = if (single) Metrics.imageSetSingleWidth else Metrics.imageSetWidth).fillMaxWidth()
    }
