package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName

/**
 * A toolbar button showing an icon and its title: [ToolbarTone.Accent] marks it selected,
 * [ToolbarTone.Primary] fills it with the accent, [ToolbarTone.Ghost] leaves it at rest.
 *
 * It keeps the focus ring, the hand-pointer cursor, the dimmed disabled state, and the busy
 * glyph that blocks clicks while [busy].
 */
@Composable
fun ToolbarButton(
    icon: IconName,
    title: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
    enabled: Boolean = true,
    busy: Boolean = false,
    tone: ToolbarTone? = if (active) ToolbarTone.Accent else ToolbarTone.Ghost,
) {
    // One source is shared by the focus ring, state layer and click handler, so all three react to
    // the same focus, hover and press.
    val interaction = remember { MutableInteractionSource() }
    val look = toolbarLook(tone)
    Row(
        modifier
            .height(look.size.height)
            .alpha(if (enabled) 1f else Opacity.disabled)
            .focusRing(interaction, look.shape, Palette.accent)
            .background(look.fill, look.shape)
            .stateLayer(interaction, look.ink, look.shape)
            .handCursor(enabled)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled && !busy,
                role = Role.Button,
                onClick = onClick,
            ).semantics { selected = tone == ToolbarTone.Accent }
            .testTag(testId)
            .padding(start = Spacing.step2, end = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButtonGlyph(icon, look, busy = busy)
        LifeOSText(
            title,
            style = TextStyle.BodyS,
            color = look.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The look for [tone]: accent selection turns [IconButtonLook.of]'s `on` state on; only the
 *  solid tone overrides the fill, ink and spinner. */
@Composable
private fun toolbarLook(tone: ToolbarTone?): IconButtonLook {
    val base =
        IconButtonLook.of(
            IconButtonKind.Toolbar,
            active = tone == ToolbarTone.Accent,
            tint = Color.Unspecified,
        )
    // A null tone gets the unchanged base look, the same as Ghost.
    return if (tone == ToolbarTone.Primary) {
        base.copy(fill = Palette.accent, ink = Palette.onAccent, busyTone = SpinnerTone.OnAccent)
    } else {
        base
    }
}
