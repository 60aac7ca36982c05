package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The generic row for a grouped-menu card: the leading affordance (an icon or a custom slot), a
 * title, an optional secondary note, a trailing slot, and a "soon" tag for [MenuItemState.Soon].
 * [onClick] runs when the whole row is tapped. The press highlight and a11y role are applied once,
 * here.
 *
 * If [leading] is supplied it replaces [icon]'s LifeOSIcon — the caller composes the custom leading
 * affordance.
 */
@Composable
fun MenuItem(
    text: MenuItemText,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: IconName? = null,
    state: MenuItemState = MenuItemState.Enabled,
    trailing: MenuItemTrailing = MenuItemTrailing.None,
    leading: @Composable (() -> Unit)? = null, // a custom leading affordance that replaces [icon]'s
    // LifeOSIcon. Null → the icon.
) {
    val tint = if (text.destructive) Palette.danger else Palette.ink
    // Only Enabled and Expanded rows take taps. Disabled and Soon rows pass enabled = false, so
    // they show no press highlight and onClick never runs.
    val interactive =
        state == MenuItemState.Enabled || state == MenuItemState.Expanded
    // The press highlight + a11y role are one row behaviour: the shared [PressableRow] carries both.
    // The focus tint is clipped to the card's own shape so it reads as a tint inside the
    // rounded edge, not a square block showing through the corners.
    val rowShape = LocalMenuItemShape.current
    // The order of the modifiers matters. The clip comes first, so the Expanded background and the
    // press tint both stay inside the card's rounded shape. Only Disabled fades to 40%, so a Soon
    // row keeps full opacity.
    PressableRow(
        onClick = onClick,
        testId = testId,
        enabled = interactive,
        role = trailing.role,
        tint = tint,
        modifier =
            modifier
                .then(if (rowShape != null) Modifier.clip(rowShape) else Modifier)
                .alpha(if (state == MenuItemState.Disabled) Opacity.disabled else 1f)
                .then(
                    if (state == MenuItemState.Expanded) {
                        // The Expanded tint is the title colour at 6% alpha, so a destructive row
                        // gets a faint danger wash instead of an ink one.
                        Modifier.background(tint.copy(alpha = Opacity.stateExpanded))
                    } else {
                        Modifier
                    },
                )
                .semantics(trailing),
    ) {
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .heightIn(min = Metrics.menuRowHeight)
                    .padding(horizontal = Spacing.step4, vertical = DetailMetrics.menuItemGap),
            horizontalArrangement = Arrangement.spacedBy(DetailMetrics.menuItemGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A leading slot wins even when an icon is also passed. With neither one, nothing is
            // drawn, and the title starts right at the horizontal padding.
            if (leading != null) {
                leading()
            } else if (icon != null) {
                LifeOSIcon(
                    icon,
                    size = Metrics.iconSize,
                    tint =
                        if (text.destructive) Palette.danger
                        else Palette.inkSecondary,
                )
            }
            // weight(1f) gives the text column all the spare width. This pushes the trailing
            // control and the Soon tag to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
            ) {
                LifeOSText(text.title, TextStyle.BodyL, color = tint)
                // A null note adds no second line, and so no spacedBy gap either.
                text.note?.let {
                    LifeOSText(
                        it,
                        TextStyle.CaptionRegular,
                        color = Palette.inkMuted,
                    )
                }
            }
            MenuItemEnd(trailing)
            // The Soon tag comes after the trailing control, so it is the last item in the row.
            if (state == MenuItemState.Soon) SoonTag()
        }
    }
}

/** A switch row is announced as a switch, a check row as a checkbox; every other row is a button. */
private val MenuItemTrailing.role: Role
    get() =
        when (this) {
            is MenuItemTrailing.Switch -> Role.Switch
            is MenuItemTrailing.Check -> Role.Checkbox
            else -> Role.Button
        }

/**
 * The a11y state of the row's trailing control: a switch reports its toggle state, a check option
 * reports whether it is selected.
 */
private fun Modifier.semantics(trailing: MenuItemTrailing): Modifier =
    when (trailing) {
        is MenuItemTrailing.Switch ->
            semantics { toggleableState = ToggleableState(trailing.checked) }
        is MenuItemTrailing.Check ->
            semantics { selected = trailing.checked }
        else -> this
    }

@Composable
private fun MenuItemEnd(trailing: MenuItemTrailing) {
    // The switch gets onCheckedChange = null, so it only displays the state. Toggling goes through
    // the row's onClick, and the row itself carries Role.Switch and the toggleable state.
    when (trailing) {
        is MenuItemTrailing.Switch ->
            LifeOSSwitch(
                checked = trailing.checked,
                onCheckedChange = null,
            )

        is MenuItemTrailing.Value ->
            LifeOSText(
                trailing.text,
                TextStyle.BodyS,
                color = Palette.inkSecondary,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

        MenuItemTrailing.Chevron ->
            LifeOSIcon(
                IconName.CHEVRON_RIGHT,
                size = Metrics.iconSizeCompact,
                tint = Palette.inkFaint,
            )

        is MenuItemTrailing.Check ->
            // The picked option shows an accent check; an un-picked row keeps the same slot
            // transparent so the labels align.
            LifeOSIcon(
                IconName.CHECK,
                size = Metrics.iconSize,
                tint = if (trailing.checked) Palette.accent else Color.Transparent,
            )

        MenuItemTrailing.None -> Unit
    }
}

@Composable
private fun SoonTag() {
    LifeOSText(
        text(StringKeys.commonSoon),
        TextStyle.Caption,
        modifier =
            Modifier.background(Palette.accentSoft, CircleShape)
                .padding(horizontal = Spacing.step2, vertical = Spacing.section),
        color = Palette.inkSecondary,
        maxLines = 1,
    )
}
