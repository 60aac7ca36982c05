/*
 * Draws a pill-shaped toggle: an outer track Box whose colour animates from `checked`, and an
 * inner thumb Box whose x offset animates with the same Motion.ease spec. When onCheckedChange is
 * null, no focus, cursor or toggle modifiers are attached, so the switch is display-only.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/** A binary switch. Accessibility: the track is the toggle target, the thumb a pure
 *  visual. Motion: the thumb slides and the track colour crossfades with one ease. */
@Composable
fun LifeOSSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    writes: Boolean = false,
) {
    // Interactive only when enabled and rememberCanWrite(writes) both hold; otherwise the switch
    // is dimmed and the toggle is disabled.
    val active = enabled && rememberCanWrite(writes)
    // The track is padded by Spacing.section on every side, so the thumb fills the remaining
    // height; with height 24 and section 4 the thumb is 16.
    val thumb = Metrics.switchHeight - Spacing.section * 2
    val trackColor by animateColorAsState(
        targetValue = if (checked) Palette.accent else Palette.lineStrong,
        animationSpec = Motion.ease(),
        label = "switch-track",
    )
    // Travel is width minus height: the inner width is width minus 2·section, less the thumb
    // (height minus 2·section); 44 by 24 gives 20.
    val thumbOffset by animateDpAsState(
        targetValue = if (checked) Metrics.switchWidth - Metrics.switchHeight else 0.dp,
        animationSpec = Motion.ease(),
        label = "switch-shift",
    )
    // One source feeds focusRing, toggleable and stateLayer, so all three react to the same focus
    // and presses.
    val interaction = remember { MutableInteractionSource() }

    Box(
        modifier = modifier
            .then(
                onCheckedChange?.let {
                    Modifier
                        .focusRing(source = interaction, shape = CircleShape, Palette.accent)
                        .handCursor(active)
                        .toggleable(
                            value = checked,
                            interactionSource = interaction,
                            indication = null,
                            enabled = active,
                            role = Role.Switch,
                            onValueChange = it,
                        )
                } ?: Modifier,
            )
            .size(Metrics.switchWidth, Metrics.switchHeight)
            .alpha(if (active) 1f else Opacity.disabled)
            .background(trackColor, CircleShape)
            .stateLayer(source = interaction, color = Palette.ink, shape = CircleShape)
            .padding(Spacing.section),
        contentAlignment = Alignment.TopStart,
    ) {
        // The thumb starts at the top-left of the padded area and is moved right by the animated
        // offset.
        Box(
            modifier = Modifier
                .offset(x = thumbOffset)
                .size(thumb)
                .elevation(Elevation.raised, CircleShape, Palette.surface),
        )
    }
}
