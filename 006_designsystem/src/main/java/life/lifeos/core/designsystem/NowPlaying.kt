/*
 * Draws a mini-player as a column: a row of controls with the track text, then a full-width
 * progress line beneath it. Values come from `track` (playing, title, meta, speed, progress), and
 * each control runs one `ChatAction` from `actions`, using its label, testId and perform callback.
 * Each clickable piece remembers a `MutableInteractionSource` and hands it to both `clickable` and
 * the focus-ring and state-layer modifiers. That shared source lets press and focus state drive
 * the custom visuals, while `indication = null` stops the default ripple. The row itself becomes
 * clickable only when `actions.open` is non-null.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName

/**
 * NowPlaying — the mini-player row: play toggle, title + meta, the mono
 * speed pill and a close button, with the accent played line along its
 * bottom edge. The whole row opens the player when an open action is given.
 */
@Composable
fun NowPlaying(
    track: NowPlayingTrack,
    actions: NowPlayingActions,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth()) {
        // `openOnPress` is applied before the padding, so the click and focus bounds cover the
        // whole row, including its padded edges (start step4, other sides step2).
        Row(
            Modifier
                .fillMaxWidth()
                .openOnPress(actions.open)
                .padding(Spacing.step4, Spacing.step2, Spacing.step2, Spacing.step2),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayToggle(track.playing, actions.toggle)

            // `weight(1f)` gives the text column only the width left over after the fixed
            // controls, so a long title ellipsizes instead of pushing the pill and close button
            // out of the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
            ) {
                LifeOSText(
                    track.title,
                    TextStyle.BodyS,
                    color = Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                LifeOSText(
                    track.meta,
                    TextStyle.Caption,
                    color = Palette.inkMuted,
                    maxLines = 1,
                )
            }

            SpeedPill(track.speed, actions.speed)

            // The fixed `iconButtonSizeSm` slot centers the close button, so its footprint in the
            // row stays the same.
            Box(Modifier.size(Metrics.iconButtonSizeSm), contentAlignment = Alignment.Center) {
                IconButton(
                    icon = IconName.CLOSE,
                    label = actions.close.label,
                    testId = actions.close.testId,
                    onClick = actions.close.perform,
                    tint = Palette.inkMuted,
                    kind = IconButtonKind.Dismiss,
                )
            }
        }
        // Sits outside the padded row, so the line spans the full width of the component.
        PlayedLine(track.progress)
    }
}

/**
 * Makes the row clickable to open the player, with the row-tone state
 * layer and an inset accent focus ring. A no-op when there is no open
 * action.
 */
@Composable
private fun Modifier.openOnPress(open: ChatAction?): Modifier {
    // With no open action, the row gets no click handling, focus ring, state layer or test tag,
    // and accessibility does not treat it as a button.
    if (open == null) return this
    val interaction = remember { MutableInteractionSource() }
    // The focus ring, state layer and `clickable` share one interaction source, so keyboard focus
    // and presses on the row show the inset accent ring and row-tone layer. `onClickLabel` gives
    // accessibility the open action's label.
    return this
        .focusRingInside(interaction, Palette.accent)
        .stateLayer(interaction, Palette.ink, tone = StateLayerTone.Row)
        .handCursor()
        .clickable(
            interactionSource = interaction,
            indication = null,
            role = Role.Button,
            onClickLabel = open.label,
            onClick = open.perform,
        )
        .testTag(open.testId)
}

/** Play/pause toggle: soft-accent disc with an accent glyph. */
@Composable
private fun PlayToggle(playing: Boolean, toggle: ChatAction) {
    // The source is shared by the circular focus ring, state layer and `clickable`, so the
    // feedback is clipped to the disc.
    val interaction = remember { MutableInteractionSource() }
    // The disc contains only an icon, so `contentDescription` comes from `toggle.label`. That
    // label is used whatever the current `playing` value is.
    Box(
        Modifier
            .size(ChatMetrics.playButton)
            .focusRing(interaction, CircleShape, Palette.accent)
            .background(Palette.accentSoft, CircleShape)
            .stateLayer(interaction, Palette.accent, CircleShape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = toggle.perform,
            )
            .semantics { contentDescription = toggle.label }
            .testTag(toggle.testId),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the action a tap would perform: PAUSE while playing, PLAY otherwise.
        LifeOSIcon(
            if (playing) IconName.PAUSE else IconName.PLAY,
            size = Metrics.iconSizeSm,
            tint = Palette.accent,
        )
    }
}

/** Mono playback-speed pill; the outer Box is the click target, the text draws the pill and its focus ring. */
@Composable
private fun SpeedPill(speed: String, change: ChatAction) {
    // Remembered here but read by the inner text's modifiers, so a press on the larger outer
    // target lights up the pill drawn by the text.
    val interaction = remember { MutableInteractionSource() }
    // `sizeIn` guarantees a minimum square tap target. A longer speed string can make the box
    // wider than that.
    Box(
        Modifier
            .sizeIn(minWidth = Metrics.iconButtonSizeSm, minHeight = Metrics.iconButtonSizeSm)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = change.perform,
            )
            .semantics { contentDescription = change.label }
            .testTag(change.testId),
        contentAlignment = Alignment.Center,
    ) {
        // The padding comes after the border, so the speed text sits inset inside the pill
        // outline.
        LifeOSText(
            speed,
            TextStyle.Mono,
            modifier = Modifier
                .focusRing(interaction, PillShape, Palette.accent)
                .border(Spacing.hair, Palette.inkSecondary, PillShape)
                .stateLayer(interaction, Palette.inkSecondary, PillShape)
                .padding(
                    horizontal = Spacing.step2 + Spacing.hair,
                    vertical = Spacing.step1 + Spacing.hair,
                ),
            color = Palette.inkSecondary,
            maxLines = 1,
        )
    }
}

/** The accent played line; progress is clamped to 0..1. */
@Composable
private fun PlayedLine(progress: Float) {
    // For example, 1.4 becomes 1, -0.2 becomes 0, and 0.35 stays 0.35.
    val fraction = progress.coerceIn(0f, 1f)
    // `progressSemantics` reports the clamped fraction to accessibility services as a progress
    // value.
    Box(
        Modifier
            .fillMaxWidth()
            .height(ChatMetrics.progress)
            .progressSemantics(fraction),
        contentAlignment = Alignment.TopStart,
    ) {
        // `fillMaxWidth(fraction)` fills that share of the track from the start edge: 0.35 covers
        // 35% of the width, and 0 draws a zero-width bar.
        Box(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(fraction)
                .background(Palette.accent),
        )
    }
}
