/*
 * Renders a link as a raised card that works as one button, with a globe headline and, below it,
 * an optional cover slot. A single interaction source drives the focus ring, the state layer and
 * the click handler, so focus, hover and press visuals all respond to the same input. Merged
 * semantics give accessibility services one node, described by the card's open label.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.stateLayer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.icons.IconName

@Composable
internal fun LinkCard(card: LinkCardSpec, modifier: Modifier) {
    // Remembered so the same source survives recomposition, keeping press and focus state intact.
    val interaction = remember { MutableInteractionSource() }
    val text = card.text
    // The indication is null because stateLayer already draws the press and hover feedback from
    // this interaction.
    val clickable = modifier
        .focusRing(interaction, CardShape, color = Palette.accent)
        .surface(tone = SurfaceTone.Raised, shape = CardShape)
        .stateLayer(interaction, Palette.ink, CardShape)
        .handCursor()
        .clickable(
            interactionSource = interaction,
            indication = null,
            role = Role.Button,
            onClick = card.onOpen,
        )
    // Keyed on text, so the semantics lambda is rebuilt only when the strings change.
    val describeSelf: SemanticsPropertyReceiver.() -> Unit =
        remember(text) {
            { contentDescription = text.openLabel }
        }
    Column(
        modifier =
            clickable
                .semantics(mergeDescendants = true, properties = describeSelf)
                .testTag(card.testId),
    ) {
        ArtifactHead(ArtifactHeadline(IconName.GLOBE, text.title, text.line))
        // A null cover leaves the card text-only, showing just the headline.
        if (card.cover != null) {
            // The cover fills the card's width at the fixed slot height,
            // clipped to the slot's bounds.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(Metrics.linkCardCoverHeight)
                        .clipToBounds(),
            ) {
                card.cover.invoke()
            }
        }
    }
}
