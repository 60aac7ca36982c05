/*
 * Compose controls for audio playback: a play/pause button driven by a track's phase, a tappable
 * caption link, and a playback-speed chip. Each function only renders the state it is given and
 * forwards taps to onClick, so callers own playback state. Text comes from LocalLocalizer. The
 * play and speed controls build their test tags from the area argument, so several players on one
 * screen keep distinct tags.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.StringKeys

@Composable
public fun AudioPlayButton(
    track: AudioTrack,
    area: String,
    kind: IconButtonKind? = IconButtonKind.Accent,
    onClick: () -> Unit,
) {
    val loc = LocalLocalizer.current
    // While loading, a spinner circle stands in for the icon button. It keeps the same
    // "$area-play" tag and stays clickable, so onClick still fires during loading. The early
    // return stops the IconButton from also rendering.
    if (track.phase == PlaybackPhase.Loading) {
        val playAccessibilityLabel = loc.text(StringKeys.conversationArtifactsInlineAudioLoading)
        Box(
            modifier = Modifier
                .size(Metrics.iconButtonSizeSm)
                .clip(CircleShape)
                .background(Palette.accentSoft, CircleShape)
                .clickable(
                    role = Role.Button,
                    onClickLabel = playAccessibilityLabel,
                    onClick = onClick,
                )
                .semantics { contentDescription = playAccessibilityLabel }
                .testTag("$area-play"),
            contentAlignment = Alignment.Center,
        ) {
            Spinner()
        }
        return
    }
    // Shows Pause while playing and Play otherwise; either label fills its "name" placeholder with
    // the artifact's name.
    val label = if (track.isPlaying) StringKeys.conversationVoicePlayerPause else StringKeys.conversationVoicePlayerPlay
    // Unlike the loading box, this button is disabled whenever track.isPlayable is false.
    IconButton(
        icon = if (track.isPlaying) IconName.PAUSE else IconName.PLAY,
        label = loc.text(label, mapOf("name" to track.artifact.name)),
        testId = "$area-play",
        kind = kind,
        enabled = track.isPlayable,
        onClick = onClick,
    )
}

@Composable
public fun StatusLink(title: String, testId: String, onClick: () -> Unit) {
    // The click target is only the caption text itself, with no minimum touch size applied.
    LifeOSText(
        text = title,
        style = TextStyle.Caption,
        color = Palette.accent,
        modifier = Modifier
            .clickable(role = Role.Button, onClick = onClick)
            .testTag(testId),
    )
}

@Composable
public fun SpeedChip(speed: PlaybackSpeed, area: String, onClick: () -> Unit) {
    val loc = LocalLocalizer.current
    // The separator passed to speed.label is a comma for CatalogLocale.Ru and a period for every
    // other locale.
    val valueLabel = speed.label(if (loc.locale == CatalogLocale.Ru) "," else ".")
    val accessibilityLabel = loc.text(StringKeys.nativeVoiceSpeedLabel, mapOf("value" to valueLabel))
    // The outer Box enforces the minimum touch-target height and carries the click and semantics.
    // The visible pill is only the inner text's background, so the hit area can be taller than the
    // chip.
    Box(
        modifier = Modifier
            .heightIn(min = Metrics.touchTarget)
            .clickable(
                role = Role.Button,
                onClickLabel = accessibilityLabel,
                onClick = onClick,
            )
            .semantics { contentDescription = accessibilityLabel }
            .testTag("$area-speed"),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSText(
            text = loc.text(StringKeys.nativeVoiceSpeed, mapOf("value" to valueLabel)),
            style = TextStyle.Caption,
            color = Palette.inkSecondary,
            modifier = Modifier
                .background(Palette.surfaceSunken, CircleShape)
                .padding(horizontal = Spacing.step2, vertical = Spacing.step1),
        )
    }
}
