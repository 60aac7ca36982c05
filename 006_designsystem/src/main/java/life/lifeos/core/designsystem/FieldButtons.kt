/*
 * Draws the two trailing controls of a text field: a circular clear button and a text toggle that
 * shows or hides a password. Each control remembers one MutableInteractionSource and passes it to
 * focusRing, stateLayer and clickable, so focus, hover and press feedback all follow the same
 * input. The clickable's own indication is null, so the state layer is the only press feedback.
 * Test tags are built from the caller's testId plus a "-clear" or "-reveal" suffix.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Circular clear button shown inside a field.
 *
 * @param box the clear-button size (default [Metrics.touchTarget]).
 * @param label spoken name of the button; falls back to the common "clear" string.
 */
@Composable
fun ClearFieldButton(
    testId: String,
    box: Dp = Metrics.touchTarget,
    label: String? = null,
    onClear: () -> Unit,
) {
    // A non-null label replaces the shared clear string as the name given by the semantics
    // modifier below.
    val spoken = label ?: text(StringKeys.nativeCommonClear)
    // Remembered so the same source survives recomposition and press or focus state is not lost
    // between frames.
    val interaction = remember { MutableInteractionSource() }
    Box(
        Modifier
            .size(box)
            // token: accent ring; shape circle
            .focusRing(interaction, shape = CircleShape, color = Palette.accent)
            // token: ink state layers; shape circle
            .stateLayer(interaction, Palette.ink, shape = CircleShape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onClear,
            )
            // Name the icon for assistive tech.
            .semantics { contentDescription = spoken }
            .testTag("$testId-clear"),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(IconName.CLOSE, size = Metrics.iconSizeCompact, tint = Palette.inkMuted)
    }
}

/**
 * Text toggle whose caller owns the revealed flag and flips it in onToggle.
 */
@Composable
fun RevealFieldButton(
    testId: String,
    revealed: Boolean,
    onToggle: () -> Unit,
) {
    // The label names the action a tap will take: true reads "hide password", false reads "show
    // password".
    val label =
        text(
            if (revealed) {
                StringKeys.nativeCommonHidePassword
            } else {
                StringKeys.nativeCommonShowPassword
            },
        )

    val interaction = remember { MutableInteractionSource() }
    // The minimum size comes before clickable and the padding after it, so the whole padded touch
    // target takes taps and shows the ring.
    Box(
        Modifier
            // token: minimum touch target
            .defaultMinSize(
                minWidth = Metrics.touchTarget,
                minHeight = Metrics.touchTarget,
            )
            // token: accent ring; shape circle
            .focusRing(interaction, shape = CircleShape, color = Palette.accent)
            // token: accent state layers; shape circle
            .stateLayer(interaction, Palette.accent, shape = CircleShape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onToggle,
            )
            // token: ButtonSize.Compact horizontal padding
            .padding(horizontal = ButtonDimensions.of(ButtonSize.Compact).padding)
            .testTag("$testId-reveal"),
        contentAlignment = Alignment.Center,
    ) {
        // The visible label also serves as the button's spoken name, so no separate content
        // description is set.
        LifeOSText(label, TextStyle.ButtonS, color = Palette.accent, maxLines = 1)
    }
}
