package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

/**
 * An inline status/notice box. Two shapes unified:
 *  - **Compact** (no [action], or an `Inside` action): one icon, the body text, and optional
 *    inline trailing controls.
 *  - **With action** ([action] placed outside the box): the box plus an action button placed
 *    beside or below it, depending on the placement and the available width.
 *
 * Tone drives the tinted fill, ink, icon, and live-region politeness.
 */
@Composable
fun Banner(
    text: String,
    testId: String,
    modifier: Modifier = Modifier,
    tone: BannerTone = BannerTone.Info,
    action: BannerAction? = null,
    dismiss: BannerAction? = null,
    lines: List<BannerLine> = emptyList(),
) {
    // Split the action by placement: `Inside` rides with the other trailing items (dismiss)
    // inside the box; any other placement renders via [BannerWithAction].
    val inside = action?.takeIf { it.placement == BannerPlacement.Inside }
    // Trailing order is the inside action first, then dismiss. An action placed outside the box is
    // left out here, so at most dismiss remains in the box.
    val box = BannerContent(text, testId, tone, lines = lines, trailing = listOfNotNull(inside, dismiss))
    when (action) {
        null -> BannerBox(box, modifier)
        else ->
            if (inside != null) {
                // An `Inside` action is already in `box.trailing`, so this path must not also go
                // through `BannerWithAction`, or the action would render twice.
                BannerBox(box, modifier) // rendered inline, no adaptive layout
            } else {
                BannerWithAction(box, action, modifier)
            }
    }
}

@Composable
private fun BannerWithAction(
    box: BannerContent,
    action: BannerAction,
    modifier: Modifier,
) {
    /**
     * `Flowing` ignores the window class and measures the banner's own container. The early return
     * keeps the window-class branch below from also applying.
     */
    if (action.placement == BannerPlacement.Flowing) {
        // Size-adaptive on the layout axis: wide containers put the action beside, narrow ones
        // wrap it below.
        BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
            if (maxWidth >= Metrics.bannerBesideMinWidth) {
                BannerBeside(box, action)
            } else {
                // A narrow `Flowing` container never stretches the action, unlike the
                // compact-window path.
                BannerAbove(box, action, wideAction = false)
            }
        }
        return
    }
    // On compact windows the action always wraps below and spans the full width.
    val phone = !LocalWindowWidthClass.current.isRegular
    /**
     * On compact windows a `Beside` placement still wraps below, and the action then spans the
     * full width. On regular windows only `Beside` sits alongside, and any other placement wraps
     * below at its natural width.
     */
    if (!phone && action.placement == BannerPlacement.Beside) {
        BannerBeside(box, action, modifier)
    } else {
        BannerAbove(box, action, modifier, wideAction = phone)
    }
}

/** Wide: the action sits beside the text, vertically centered. */
@Composable
private fun BannerBeside(
    box: BannerContent,
    action: BannerAction,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // `weight(1f)` gives the box whatever width is left after the button takes its intrinsic
        // width, so long text wraps instead of pushing the button off.
        BannerBox(box, Modifier.weight(1f))
        BannerActionButton(action, fullWidth = false)
    }
}

/** Narrow: the action wraps below the text (full-width when [wideAction]). */
@Composable
private fun BannerAbove(
    box: BannerContent,
    action: BannerAction,
    modifier: Modifier = Modifier,
    wideAction: Boolean,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // The caller's modifier sits on the Column, so the box gets none; it fills the width on
        // its own.
        BannerBox(box)
        BannerActionButton(action, fullWidth = wideAction)
    }
}

/** The tinted box: icon · body text · trailing controls, on the tone's fill. */
@Composable
private fun BannerBox(
    box: BannerContent,
    modifier: Modifier = Modifier,
) {
    val look = BannerLook.of(box.tone)
    // One shape is shared by the fill and the Neutral border so their corners line up.
    val shape = RoundedCornerShape(Metrics.bannerRadius)
    // Memoized so the semantics lambda's identity is stable across recompositions.
    val liveRegion: SemanticsPropertyReceiver.() -> Unit =
        remember(look) { { this.liveRegion = look.liveRegion } }
    // `.semantics(mergeDescendants = true)` makes this single node a live region that assistive
    // tech announces when it appears.
    Row(
        modifier =
            modifier
                .semantics(mergeDescendants = true, properties = liveRegion)
                .testTag(box.testId)
                .fillMaxWidth()
                .background(look.fill, shape)
                .then(if (box.tone == BannerTone.Neutral) Modifier.border(Spacing.hair, Palette.line, shape) else Modifier)
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(name = look.icon, size = Metrics.iconSizeCompact, tint = look.ink)
        BannerText(box, Modifier.weight(1f))
        // Trailing controls are small Text buttons, kept visually below the Outline action.
        box.trailing.forEach {
            LifeOSButton(
                title = it.title,
                testId = it.testId,
                onClick = it.onClick,
                kind = ButtonKind.Text,
                size = ButtonSize.Small,
                icon = it.icon,
                busy = it.busy,
            )
        }
    }
}

/** The body: a single line, or a headline + one line per [BannerContent.lines] entry. */
@Composable
private fun BannerText(
    box: BannerContent,
    modifier: Modifier,
) {
    // With no extra lines, the text itself takes the weight modifier. Otherwise the Column takes
    // it and the headline gets none.
    if (box.lines.isEmpty()) {
        LifeOSText(box.text, TextStyle.BodyS, modifier, color = Palette.ink)
    } else {
        Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
            LifeOSText(box.text, TextStyle.BodyS, color = Palette.ink)
            // Each line carries its own testId so a surface can target a single line
            // independently of the headline and the rest of the stack.
            box.lines.forEach {
                LifeOSText(it.text, TextStyle.BodyS, Modifier.testTag(it.testId), color = Palette.ink)
            }
        }
    }
}

@Composable
private fun BannerActionButton(
    action: BannerAction,
    fullWidth: Boolean,
) {
    // Banner actions are a quiet Outline pill; the busy state is the button's own.
    LifeOSButton(
        title = action.title,
        testId = action.testId,
        onClick = action.onClick,
        kind = ButtonKind.Outline,
        icon = action.icon,
        busy = action.busy,
        fullWidth = fullWidth,
    )
}
