package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactVideoSurface
import life.lifeos.core.artifacts.PathStream
import life.lifeos.core.artifacts.PlaybackFailure
import life.lifeos.core.artifacts.PlaybackPhase
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The video page of the media viewer. It plays its clip through the shared
 * playback engine while it is the current page and pauses the clip when it
 * stops being current; leaving the composition stops the clip if it still
 * owns the engine. The surface takes the aspect ratio the engine reports.
 *
 * One tap toggles playback; while loading a spinner shows, and a failure
 * lands on a refusal with a retry affordance.
 */
@Composable
public fun VideoPage(chat: ChatMedia, media: TelegramMedia, current: Boolean) {
    val stream = chat.stream(media, LocalMediaRevision.current)
    val playback = chat.playback
    val state by playback.state.collectAsStateWithLifecycle()
    val title = media.fileName ?: text(StringKeys.telegramMediaVideo)

    // Re-runs whenever the page gains or loses current status or the stream changes. The pause is
    // guarded by ownership so a page sliding away never pauses a clip that a neighbouring page has
    // already started.
    LaunchedEffect(current, stream) {
        stream ?: return@LaunchedEffect
        if (current) {
            playback.playVideo(stream, title)
        } else if (playback.state.value.isCurrent(stream.id)) {
            // A page that is no longer current pauses its own clip.
            playback.pause()
        }
    }
    // Keyed on the id, not the stream object, so only a change of clip or leaving the composition
    // ends playback. The ownership check keeps a page that was already replaced from stopping the
    // clip its successor now plays.
    DisposableEffect(stream?.id) {
        onDispose {
            if (stream != null && playback.state.value.isCurrent(stream.id)) playback.stop()
        }
    }

    // The effects above are declared before this early return, so they run on every composition
    // even when there is nothing to play.
    stream ?: run {
        // No playable stream for this media: show the unavailable notice.
        LifeOSText(
            text = text(StringKeys.errorsTelegramMediaUnavailable),
            style = TextStyle.Body,
            modifier = Modifier.fillMaxSize().padding(Spacing.step6),
            color = Palette.inkInverse,
        )
        return
    }
    // The surface needs the engine to hold this stream as video; ownership alone is not enough.
    val mine = (state.isCurrent(stream.id)) && state.isVideo
    val modifier = Modifier
        .fillMaxSize()
        .clickable(role = Role.Button) { chat.togglePlayback(stream, title) }
        .testTag("telegram-media-video")
    Box(modifier, contentAlignment = Alignment.Center) {
        if (mine) VideoSurface(chat)
        Controls(chat, stream, title, mine)
    }
}

/** The play/pause toggle: pauses the stream if it is current and playing,
 *  otherwise starts it. */
private fun ChatMedia.togglePlayback(stream: PathStream, title: String) {
    // Reads the live value at tap time instead of the collected state, so the toggle acts on the
    // latest phase.
    val state = playback.state.value
    if (state.isCurrent(stream.id) && state.phase == PlaybackPhase.Playing) playback.pause() else
        playback.playVideo(stream, title)
}

@Composable
private fun VideoSurface(chat: ChatMedia) {
    val aspect by chat.playback.videoAspect.collectAsStateWithLifecycle()
    // The surface reserves the frame the engine reports; a missing or
    // non-positive ratio falls back to filling the bounds.
    val ratio = aspect
    val reserved = if (ratio != null && ratio > 0f) {
        // Portrait frames (ratio below 1, such as 9:16 ≈ 0.56) are sized from the height first,
        // and landscape frames from the width.
        Modifier.fillMaxWidth().aspectRatio(ratio, matchHeightConstraintsFirst = ratio < 1f)
    } else {
        Modifier.fillMaxSize()
    }
    ArtifactVideoSurface(chat.playback, reserved)
}

@Composable
private fun Controls(chat: ChatMedia, stream: PathStream, title: String, mine: Boolean) {
    val state by chat.playback.state.collectAsStateWithLifecycle()
    val own = state.isCurrent(stream.id)
    when {
        // Checked before the general failure branch, so an unreadable clip gets the refusal with
        // no retry.
        own && state.failure == PlaybackFailure.Unreadable -> Refusal(null)
        own && state.phase == PlaybackPhase.Failed -> Refusal { chat.playback.playVideo(stream, title) }
        own && state.phase == PlaybackPhase.Loading -> Spinner()
        // Uses mine rather than own, so the play button stays visible while this stream plays but
        // not as video.
        mine && state.phase == PlaybackPhase.Playing ->
            Unit // controls recede while the clip plays, but the surface stays a touch target
        else -> Box(
            Modifier
                .size(LayoutMetrics.mediaPlaySize)
                .background(Palette.scrim, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            IconButton(
                icon = IconName.PLAY,
                label = text(StringKeys.telegramChatMediaPlay),
                testId = "telegram-media-play",
                onClick = { chat.playback.playVideo(stream, title) },
                tint = Palette.panelInk,
            )
        }
    }
}

@Composable
private fun Refusal(retry: (() -> Unit)?) {
    Column(
        modifier = Modifier.padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSText(
            text(StringKeys.conversationVideoArtifactRefusal),
            TextStyle.Body,
            color = Palette.inkInverse,
            textAlign = TextAlign.Center,
        )
        // A null retry means the failure cannot be retried, so no button is shown.
        if (retry != null) {
            LifeOSButton(
                text(StringKeys.conversationVideoArtifactRetry),
                "telegram-media-retry",
                retry,
                kind = ButtonKind.Secondary,
            )
        }
    }
}
