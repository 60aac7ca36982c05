/*
 * Renders Telegram voice notes and audio files as small players with a play/pause button, a clock
 * and a progress display. Both public views first call rememberTrack to get the stream for the
 * media and its shared playback state, reduced to playing, loading, position and a toggle action.
 * PlayControl turns that into the button, and progress() turns position over duration into a 0..1
 * fraction. VoiceView draws that fraction across waveform bars, while AudioView shows it as a thin
 * line under the title and performer.
 */
package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.PlaybackPhase
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Each bar fills 60% of its slot, and the remaining 40% is split evenly on both sides as a gap.
 * For example, a 10px slot gets a 6px bar starting 2px in.
 */
private const val BAR_SHARE = 0.6f
/**
 * Minimum height fraction for a bar, so silent levels still show as a short stub instead of
 * vanishing.
 */
private const val QUIETEST_SHARE = 0.12f

/**
 * One audio track's play/position, read once for both sound views.
 *
 * The stream comes from [LocalChatMedia] for the current media revision; the
 * toggle is `null` when there is no chat media or nothing to stream. Playback
 * state only counts when it belongs to this stream.
 */
@Composable
private fun rememberTrack(media: TelegramMedia, title: String): TrackControl {
    val chat = LocalChatMedia.current
    val revision = LocalMediaRevision.current
    // The stream is looked up again only when the media, the chat media provider or the revision
    // changes.
    val stream = remember(media, chat, revision) { chat?.stream(media, revision) }
    val state = chat?.playback?.state?.collectAsStateWithLifecycle()
    val value = state?.value
    // Playback state is shared across tracks, so it counts only when its current stream id matches
    // this stream.
    val current = stream != null && value?.isCurrent(stream.id) == true
    val playing = current && value?.phase == PlaybackPhase.Playing
    val loading = current && value?.phase == PlaybackPhase.Loading
    // When another track is current, position reads as 0.0, so this view shows its duration and an
    // empty progress display.
    val position = if (current) value?.position ?: 0.0 else 0.0
    val toggle = if (chat != null && stream != null) {
        // Keeping the same lambda instance while chat, stream and title are unchanged spares
        // recompositions of the button.
        remember(chat, stream, title) {
            { chat.playback.toggle(stream, title) }
        }
    } else {
        null
    }

    return TrackControl(
        playing = playing,
        loading = loading,
        position = position,
        toggle = toggle,
    )
}

/**
 * Pause and play differ in icon and description. The button is disabled when there is no toggle
 * and shows busy while loading.
 */
@Composable
private fun PlayControl(
    track: TrackControl,
    name: String,
    tag: String,
) {
    val content = if (track.playing) StringKeys.telegramChatMediaPause else StringKeys.telegramChatMediaPlayNamed
    val icon = if (track.playing) IconName.PAUSE else IconName.PLAY
    // The track name fills the "name" placeholder in the chosen string.
    val description = text(content, mapOf("name" to name))
    // Rebuilt whenever the track value changes, since remember compares its key by equality.
    val onClick = remember<() -> Unit>(track) { { track.toggle?.invoke() } }

    IconButton(
        icon = icon,
        label = description,
        testId = tag,
        onClick = onClick,
        kind = IconButtonKind.Accent,
        enabled = track.toggle != null,
        busy = track.loading,
    )
}

/** Voice: play control, waveform for position, duration counter. */
@Composable
public fun VoiceView(media: TelegramMedia) {
    val label = text(StringKeys.telegramMediaVoice)
    val track = rememberTrack(media, label)
    // Playing from zero, or paused mid-track, shows elapsed time. A track that has not started
    // shows its total duration.
    val elapsed = track.position > 0.0 || track.playing
    val time = if (elapsed) track.position else media.duration
    Row(
        modifier = Modifier.testTag("telegram-media-voice"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayControl(track, label, "telegram-voice-play")
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
            // Waveform above, clock below, both tied to the same playback position.
            WaveBars(
                levels = MediaFormat.waveBars(media.waveform),
                progress = progress(track, media.duration),
            )
            LifeOSText(
                text = MediaFormat.clock(time),
                style = TextStyle.Caption,
                color = Palette.inkSecondary,
            )
        }
    }
}

/** Audio: play control, title, performer, duration, progress line. */
@Composable
public fun AudioView(media: TelegramMedia) {
    // The label falls back from title to file name, then to the localized audio word.
    val title = media.title ?: media.fileName
    val label = title ?: text(StringKeys.telegramMediaAudio)
    val track = rememberTrack(media, label)
    // Unlike the voice view, this shows the duration until the position moves past zero, even
    // while playing.
    val clock = MediaFormat.clock(if (track.position > 0.0) track.position else media.duration)
    // With a performer, the line reads the performer, a middle dot, then the clock. Without one,
    // it is the clock alone.
    val meta = media.performer?.let { "$it \u00b7 $clock" } ?: clock
    Row(
        modifier = Modifier.testTag("telegram-media-audio"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayControl(track, label, "telegram-audio-play")
        Column(
            modifier = Modifier.widthIn(max = Metrics.bubbleMaxWidth / 2),
            verticalArrangement = Arrangement.Top,
        ) {
            LifeOSText(text = label, style = TextStyle.Label, maxLines = 1)
            LifeOSText(
                text = meta,
                style = TextStyle.Caption,
                color = Palette.inkSecondary,
                maxLines = 1,
            )
            ProgressLine(progress(track, media.duration))
        }
    }
}

/** Playback fraction over the known duration, clamped to 0..1. */
private fun progress(
    track: TrackControl,
    duration: Double?,
): Float =
    if (duration != null && duration > 0.0) {
        (track.position / duration).toFloat().coerceIn(0f, 1f)
    } else {
        // A missing or zero duration yields 0, which also avoids dividing by zero.
        0f
    }

/** Waveform levels drawn as vertical bars, the played part in the accent colour. */
@Composable
private fun WaveBars(
    levels: List<Int>,
    progress: Float,
) {
    val played = Palette.accent
    val rest = Palette.inkFaint
    Canvas(
        modifier =
            Modifier
                .width(Metrics.bubbleMaxWidth / 2)
                .height(Metrics.iconSize),
    ) {
        val slot = size.width / levels.size
        val bar = slot * BAR_SHARE
        levels.forEachIndexed { index, level ->
            val fraction = maxOf(level / 31f, QUIETEST_SHARE)
            // Levels are divided by 31, so level 31 fills the full height, while level 2 (about
            // 0.065) is raised to 0.12.
            val height = size.height * fraction
            val x = index * slot + (slot - bar) / 2
            // Centres the bar vertically, so bars grow up and down from the middle.
            val y = (size.height - height) / 2
            // A bar is played when index / count is below progress. With 50 bars at 0.25, bars 0
            // to 12 are played (12/50 = 0.24) and bar 13 is not (0.26).
            drawRoundRect(
                color = if (index.toFloat() / levels.size < progress) played else rest,
                topLeft = Offset(x, y),
                size = androidx.compose.ui.geometry.Size(bar, height),
                cornerRadius = CornerRadius(bar / 2),
            )
        }
    }
}

@Composable
private fun ProgressLine(progress: Float) {
    val played = Palette.accent
    val rest = Palette.inkFaint
    Canvas(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = Spacing.step1)
                .height(Spacing.step1),
    ) {
        // The full track is drawn first, then the played part on top from the left. At progress 0
        // its width is 0 and only the track shows.
        drawRoundRect(color = rest, size = size, cornerRadius = CornerRadius(size.height / 2))
        drawRoundRect(
            color = played,
            size = androidx.compose.ui.geometry.Size(size.width * progress, size.height),
            cornerRadius = CornerRadius(size.height / 2),
        )
    }
}
