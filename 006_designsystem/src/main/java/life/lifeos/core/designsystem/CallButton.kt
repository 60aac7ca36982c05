/*
 * Both public functions turn their options into a CallButtonLayout and hand off to one private
 * body, which draws a clickable column holding a circular icon bubble and, for the Captioned
 * layout only, a caption below it. Colors come from CallButtonLook.of(item.tone), and one
 * remembered interaction source is passed to the click handler, focus ring and state layer.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/**
 * A round call button for [item]: a circular icon bubble, with the item's label shown
 * underneath when [labeled] is true.
 */
@Composable
fun CallButton(item: CallButtonItem, modifier: Modifier = Modifier, labeled: Boolean = true, onClick: () -> Unit) =
    CallButtonBody(item, modifier, if (labeled) CallButtonLayout.Captioned else CallButtonLayout.Compact, onClick)

/** The icon bubble alone, with no caption. */
@Composable
fun CallIconButton(item: CallButtonItem, modifier: Modifier = Modifier, onClick: () -> Unit) =
    CallButtonBody(item, modifier, CallButtonLayout.Icon, onClick)

/**
 * Compact and Icon both hide the caption; they differ only in bubble size, since Compact uses
 * Metrics.iconButtonSizeLg while Captioned and Icon use Metrics.callButtonSize.
 */
@Composable
private fun CallButtonBody(item: CallButtonItem, modifier: Modifier, layout: CallButtonLayout, onClick: () -> Unit) {
    // labeled => Captioned; compact (unlabelled) => Compact; icon => Icon.
    val labeled = layout == CallButtonLayout.Captioned
    // Remembering keeps the same source across recompositions, so the focus ring and state layer
    // see the presses and focus reported by clickable.
    val interaction = remember { MutableInteractionSource() }
    val look = CallButtonLook.of(item.tone)

    // The click target is the whole column, caption included; indication is null, so press
    // feedback is drawn only on the bubble.
    Column(
        modifier = modifier
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            // Without a visible caption, the label is exposed as the content description.
            .then(if (labeled) Modifier else Modifier.semantics { contentDescription = item.label })
            .testTag(item.testId),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(
                    if (layout == CallButtonLayout.Compact) Metrics.iconButtonSizeLg else Metrics.callButtonSize,
                )
                .focusRing(interaction, CircleShape, look.ring)
                .background(look.fill, CircleShape)
                .stateLayer(interaction, look.ink, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon shares look.ink with the state layer, so both use the tone's ink color.
            LifeOSIcon(
                name = item.icon,
                size = Metrics.iconSize,
                tint = look.ink,
            )
        }

        // A long label wraps to at most two lines, then ends in an ellipsis.
        if (labeled) {
            LifeOSText(
                text = item.label,
                style = TextStyle.Label,
                color = look.label,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
