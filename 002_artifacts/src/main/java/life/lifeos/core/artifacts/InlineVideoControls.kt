/*
 * Draws the chrome for an inline video tile: a cover-scaled video surface and two control
 * overlays, one for the inline tile and one for the card. Each overlay reads an InlineVideoState
 * and sends taps back through InlineVideoPlayback.toggle or toggleSound. Every overlay first asks
 * isCurrent whether this tile owns the current playback, and only then uses phase, remaining,
 * progress and muted. A tile that does not own playback shows the play state and its poster
 * duration. The control overlays are BoxScope extensions because they pin children to the corners
 * of the caller's box.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MediaBadge
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ProgressBar
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.StringKeys

// Chrome overlays render the playback controller's state only; they hold none of it.

/**
 * Video frame filling its box, cover-scaled and clipped to the box bounds.
 */
@Composable
fun InlineVideoSurface(inline: InlineVideoPlayback, aspect: Float) {
    // TopStart alignment does not center the frame; cover reports exactly the box size and centers
    // the child through its own placement offsets.
    Box(
        Modifier.fillMaxSize().clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Cover fit: fill both axes; the shorter axis is overflowed and the clip crops the excess.
        InlineVideoFrame(inline, Modifier.cover(aspect))
    }
}

/**
 * Overlay for the inline tile. The chip and the sound button are always present, and the center
 * glyph and progress bar depend on ownership and phase.
 */
@Composable
fun BoxScope.InlineVideoControls(
    tile: InlineTile,
    state: InlineVideoState,
    inline: InlineVideoPlayback,
) {
    val mine = state.isCurrent(tile.artifact.id)
    // Both flags require ownership, so a Loading or Playing phase that belongs to another tile
    // leaves this tile showing the play glyph.
    val loading = mine && state.phase == PlaybackPhase.Loading
    val playing = mine && state.phase == PlaybackPhase.Playing
    // Loading shows a spinner, playing shows nothing, anything else shows the play glyph.
    when {
        loading -> Spinner()
        !playing -> PlayGlyph()
    }
    PlaybackChip(tile, state, inline, Modifier.align(Alignment.TopStart))
    SoundButton(tile, state, inline, Modifier.align(Alignment.TopEnd))
    // Progress is only shown on the tile that owns the current playback.
    state.progress?.takeIf { mine }?.let {
        ProgressBar(it, Modifier.align(Alignment.BottomStart).fillMaxWidth())
    }
}

/**
 * Card variant of the overlay. The play glyph is itself the tap target, a duration badge sits
 * bottom-end, and the sound button appears only while this tile is playing.
 */
@Composable
fun BoxScope.CardVideoControls(
    tile: InlineTile,
    state: InlineVideoState,
    inline: InlineVideoPlayback,
) {
    val mine = state.isCurrent(tile.artifact.id)
    val playing = mine && state.phase == PlaybackPhase.Playing
    when {
        mine && state.phase == PlaybackPhase.Loading -> Spinner()
        !playing -> CardPlay(tile, inline)
    }
    // Remaining time while this tile owns playback, otherwise the poster duration.
    ((if (mine) state.remaining else null) ?: tile.posterSeconds)?.let { seconds ->
        MediaBadge(
            DurationFormat.clock(seconds.roundToInt()),
            Modifier.align(Alignment.BottomEnd).padding(Spacing.step2),
        )
    }
    // Unlike the inline overlay, a paused, failed or foreign card hides the sound toggle.
    if (playing) SoundButton(tile, state, inline, Modifier.align(Alignment.TopEnd))
    state.progress?.takeIf { mine }?.let { ProgressBar(it, Modifier.align(Alignment.BottomStart).fillMaxWidth()) }
}

/**
 * Clickable play glyph for cards. The localized label, with the artifact name filled in, serves as
 * both the click label and the content description, so screen readers announce the same text.
 */
@Composable
private fun CardPlay(tile: InlineTile, inline: InlineVideoPlayback) {
    val label = text(InlineAction.Play.label, mapOf("name" to tile.artifact.name))
    PlayGlyph(
        Modifier.clickable(
            onClickLabel = label,
            role = Role.Button,
            onClick = { inline.toggle(tile.artifact, tile.roomId) },
        )
            .semantics { contentDescription = label }
            .testTag(InlineAction.Play.testId),
        Metrics.artifactVideoPlaySize,
        PlayGlyphTone.Light,
    )
}

@Composable
private fun PlaybackChip(
    tile: InlineTile,
    state: InlineVideoState,
    inline: InlineVideoPlayback,
    modifier: Modifier,
) {
    val mine = state.isCurrent(tile.artifact.id)
    // The order matters because Failed is checked first and yields Retry. Loading maps to Pause,
    // the same as Playing. A tile that does not own playback always gets Play, even when the
    // shared phase is Playing.
    val action = when {
        mine && state.phase == PlaybackPhase.Failed -> InlineAction.Retry
        mine &&
            (state.phase == PlaybackPhase.Playing || state.phase == PlaybackPhase.Loading) -> InlineAction.Pause
        else -> InlineAction.Play
    }
    val label = text(action.label, mapOf("name" to tile.artifact.name))
    // Remaining time while this tile owns playback, otherwise the poster duration.
    val seconds = (if (mine) state.remaining else null) ?: tile.posterSeconds
    // mergeDescendants makes the pill a single accessibility node labelled by the action.
    // defaultMinSize keeps the full touch target even though the visible pill is small, and the
    // padding is inset within that area.
    Box(
        modifier
            .testTag(action.testId)
            .semantics(mergeDescendants = true) { contentDescription = label }
            .clickable(role = Role.Button) { inline.toggle(tile.artifact, tile.roomId) }
            .defaultMinSize(Metrics.touchTarget, Metrics.touchTarget)
            .padding(Spacing.step1),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            Modifier.background(Palette.scrim, CircleShape)
                .padding(horizontal = Spacing.step2, vertical = Spacing.hair),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSIcon(
                action.icon,
                size = LayoutMetrics.statusMarkSize,
                tint = Palette.panelInk,
            )
            seconds?.let {
                LifeOSText(DurationFormat.clock(it.roundToInt()), TextStyle.Caption, color = Palette.panelInk)
            }
        }
    }
}

@Composable
private fun SoundButton(
    tile: InlineTile,
    state: InlineVideoState,
    inline: InlineVideoPlayback,
    modifier: Modifier,
) {
    val mine = state.isCurrent(tile.artifact.id)
    // Failed counts as silent even when unmuted, and a tile that does not own playback is always
    // treated as silent, so both show SPEAKER_OFF and offer sound on.
    val audible = mine && !state.muted && state.phase != PlaybackPhase.Failed
    // The button offers the opposite of the current sound state.
    val (icon, label, testId) = if (audible) {
        Triple(IconName.SPEAKER, StringKeys.nativeArtifactsVideoSoundOff, "artifact-video-sound-off")
    } else {
        Triple(IconName.SPEAKER_OFF, StringKeys.nativeArtifactsVideoSoundOn, "artifact-video-sound-on")
    }
    IconButton(
        icon,
        text(label),
        testId,
        { inline.toggleSound(tile.artifact, tile.roomId) },
        modifier.padding(Spacing.step2),
        kind = IconButtonKind.GlassCompact,
        backdrop = tile.backdrop,
    )
}

/**
 * Cover-scale a child to one whole passed constraint axis and center it; an identical aspect
 * fills exactly and a different aspect may overflow, while the caller's clip owns cropping.
 */
private fun Modifier.cover(
    aspect: Float,
): Modifier = this.layout { measurable, constraints ->
    val w = constraints.maxWidth
    val h = constraints.maxHeight
    // byWidth is true when the box is relatively wider than the video, so width is matched and
    // height overflows. coerceAtLeast(1) prevents a division by zero when the box has zero height.
    val byWidth = w.toFloat() / h.coerceAtLeast(1) > aspect
    // For a 400×300 box with aspect 1.0, the ratio is 1.33, which exceeds 1.0, so the target is
    // 400×400 and the child is placed at (0, −50), cropping 50 px from the top and bottom.
    val targetW = if (byWidth) w else (h * aspect).roundToInt()
    val targetH = if (byWidth) (w / aspect).roundToInt() else h
    // Fixed constraints force the child to the computed overflow size regardless of the incoming
    // maximums.
    val placeable = measurable.measure(Constraints.fixed(targetW, targetH))
    // The node reports the box's own size rather than the child's, so the parent lays it out as
    // exactly w×h. Negative offsets split the overflow evenly between the two sides.
    layout(w, h) { placeable.place((w - targetW) / 2, (h - targetH) / 2) }
}
