package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import life.lifeos.core.designsystem.icons.IconName

/**
 * Sets both the number of dots drawn and the modulus of the phase, so active always matches a
 * drawn dot.
 */
private const val DOT_COUNT = 3

/**
 * A person chip: the contact's avatar stamp beside their name, with a remove control.
 * The avatar and the close control are both [Metrics.avatarMd] squares, and
 * `Row(CenterVertically)` centres every child on the same line. The name is a read-only
 * single-line label that ellipsizes. The remove control is focusable, shows a state layer,
 * and carries [removeLabel] as its content description; it is tagged `"<testId>-remove"`.
 */
@Composable
fun PersonChip(
    avatar: AvatarContent,
    name: String,
    removeLabel: String,
    testId: String,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .width(IntrinsicSize.Max)
            // A floor only, so the chip is at least a chip height plus one spacing step tall.
            .heightIn(min = Metrics.chipHeight + Spacing.step1)
            .background(Palette.surfaceSunken, CircleShape)
            .padding(horizontal = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarStamp(content = avatar, size = AvatarSize.Md)
        // Row measures weighted children last, so the avatar and the remove control get their
        // space first. fill = false lets a short name stay narrow, while a long one is squeezed
        // and ellipsized.
        LifeOSText(
            text = name,
            style = TextStyle.BodyL,
            color = Palette.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        // One remembered source feeds focusRing, stateLayer and clickable, so all three react to
        // the same press and focus. indication = null leaves stateLayer as the only press
        // feedback.
        val interaction = remember { MutableInteractionSource() }
        Box(
            Modifier
                .size(Metrics.avatarMd)
                .focusRing(interaction, CircleShape, Palette.accent)
                .stateLayer(interaction, Palette.ink, CircleShape)
                .handCursor()
                .clickable(interactionSource = interaction, indication = null, role = Role.Button, onClick = onRemove)
                .semantics { contentDescription = removeLabel }
                .testTag("$testId-remove"),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(IconName.CLOSE, size = DetailMetrics.iconSmall, tint = Palette.inkMuted)
        }
    }
}

/**
 * A three-dot typing indicator. The active dot is drawn at full opacity and the others
 * dimmed; with reduced motion the dots hold still on the first dot instead of cycling.
 * The indicator is hidden from accessibility services.
 */
@Composable
fun TypingDots(modifier: Modifier = Modifier) {
    val still = reduceMotion()
    val active = rememberTypingPhase(still)
    Row(
        modifier.clearAndSetSemantics {},
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.Top,
    ) {
        repeat(DOT_COUNT) { i ->
            Box(
                Modifier
                    .size(DetailMetrics.typingDot)
                    // The still frame rests on the first dot; the cycle lights the live one.
                    .alpha(if (i == active) 1f else 0.4f)
                    .background(Palette.inkMuted, CircleShape),
            )
        }
    }
}

/**
 * The live dot index, advanced every 240 ms and reset to 0 whenever [still] changes,
 * so turning reduced motion on mid-cycle parks the dots on the first one.
 */
@Composable
fun rememberTypingPhase(still: Boolean): Int {
    var phase by remember { mutableIntStateOf(0) }
    // Keyed on still, so a change cancels the running loop and starts a fresh one. When still is
    // true the loop never runs, and phase stays at 0.
    LaunchedEffect(still) {
        phase = 0
        while (!still) {
            // Waiting before the first advance keeps dot 0 lit for a full step after every
            // restart.
            delay(240L)
            // Wraps 0, 1, 2, 0, so one full cycle takes 3 × 240 = 720 ms.
            phase = (phase + 1) % DOT_COUNT
        }
    }
    return phase
}
