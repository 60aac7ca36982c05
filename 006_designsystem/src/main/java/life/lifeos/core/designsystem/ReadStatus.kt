/*
 * Draws an extra-small delivery-state icon, tinted by state, with the label as its accessibility
 * description. When a click handler is given, one remembered interaction source feeds the focus,
 * state-layer, cursor and click modifiers, so their feedback stays in step.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/** Message lifecycle status icon, clickable when [onClick] is given. */
@Composable
fun ReadStatus(
    state: ReadState,
    label: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Sending and Sent share the muted tint and differ only by icon.
    val tint = when (state) {
        ReadState.Read -> Palette.accent
        ReadState.Failed -> Palette.danger
        ReadState.Sending, ReadState.Sent -> Palette.inkMuted
    }
    // Created even when the icon is static, because a remembered call must run on every
    // composition.
    val interactionSource = remember { MutableInteractionSource() }
    val interactive = onClick != null
    // Indication is null here, so press feedback comes only from the focus ring and state layer.
    val touch = if (interactive) {
        Modifier
            .focusRing(interactionSource, CircleShape, Palette.accent)
            .stateLayer(interactionSource, Palette.ink, CircleShape)
            .handCursor()
            .clickable(interactionSource, indication = null, role = Role.Button, onClick = onClick!!)
    } else Modifier
    // The label is set as the content description whether or not the icon is clickable.
    LifeOSIcon(
        state.icon,
        modifier.then(touch).semantics { contentDescription = label },
        size = Metrics.iconSizeXs,
        tint = tint,
    )
}
