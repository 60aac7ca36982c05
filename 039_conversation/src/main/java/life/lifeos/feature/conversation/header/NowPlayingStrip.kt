/*
 * Builds the header's now-playing strip from two lifecycle-collected flows: the playback state and
 * the room timeline. The active audio id is matched to a loaded message, which supplies the title
 * and the jump target. Playback state supplies the phase, position, duration and speed. Every
 * action calls back into the playback service or the conversation model.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import life.lifeos.core.artifacts.PlaybackPhase
import life.lifeos.core.artifacts.PlaybackState
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.NowPlaying
import life.lifeos.core.designsystem.NowPlayingActions
import life.lifeos.core.designsystem.NowPlayingTrack
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Thin "now playing" strip for voice notes. Renders nothing when nothing is playing. The track is
 * resolved to its room message (id via `MessageContent.voiceAudio`) so the author name shows and the
 * strip taps through to that message.
 */
@Composable
fun NowPlayingStrip(model: ConversationModel) {
    // Any change to playback state or to the timeline recomposes the strip and reruns the matching
    // below.
    val playback = model.services.artifacts.services.playback
    val state by playback.state.collectAsStateWithLifecycle()
    val timeline by model.timeline.state.collectAsStateWithLifecycle()

    // Hide unless a non-video artifact is active (not idle) and belongs to a loaded message.
    val audioId = state.currentId?.takeUnless { state.isVideo || state.phase == PlaybackPhase.Idle } ?: return
    // Parses each loaded message until one has a voice audio with the active id. If that message
    // is not in the timeline, the strip is hidden.
    val message = timeline?.messages?.firstOrNull { MessageContent.of(it).voiceAudio?.id == audioId } ?: return
    // Keyed on the message id, so the parsed audio is reused across position updates and
    // recomputed only when a different message matches.
    val audio = remember(message.id) { MessageContent.of(message).voiceAudio } ?: return

    val l10n = LocalLocalizer.current
    val trackName = if (message.author.isSelf) l10n.text(StringKeys.searchAuthorSelf) else message.author.displayName
    // Loading counts as playing, so the toggle offers Pause while buffering.
    val isPlaying = state.phase == PlaybackPhase.Playing || state.phase == PlaybackPhase.Loading
    // The separator passed to the speed label is a comma for the Russian catalog and a dot
    // otherwise.
    val speedLabel = state.speed.label(if (l10n.locale == CatalogLocale.Ru) "," else ".")
    NowPlaying(
        track = NowPlayingTrack(
            title = trackName,
            meta = nowPlayingMeta(state),
            speed = l10n.text(StringKeys.nativeVoiceSpeed, mapOf("value" to speedLabel)),
            playing = isPlaying,
            progress = nowPlayingProgress(state),
        ),
        actions = NowPlayingActions(
            toggle = ChatAction(l10n.text(if (isPlaying) StringKeys.conversationVoicePlayerPause else StringKeys.conversationVoicePlayerPlay), "now-playing-toggle") {
                playback.toggle(audio, model.roomId, trackName)
            },
            speed = ChatAction(l10n.text(StringKeys.nativeVoiceSpeedLabel, mapOf("value" to speedLabel)), "now-playing-speed", playback::cycleSpeed),
            close = ChatAction(l10n.text(StringKeys.nativeConversationNowPlayingClose), "now-playing-close", playback::stop),
            open = ChatAction(trackName, "now-playing-open") { model.jump(message.id) },
        ),
    )
}

@Composable
private fun nowPlayingMeta(state: PlaybackState): String {
    // Values are rounded to whole numbers before clock formatting, and a missing duration shows as
    // zero.
    val position = DurationFormat.clock(state.position.roundToInt())
    val duration = DurationFormat.clock((state.duration ?: 0.0).roundToInt())
    return text(
        if (state.phase == PlaybackPhase.Paused) StringKeys.nativeConversationNowPlayingMetaPaused
        else StringKeys.nativeConversationNowPlayingMeta,
        mapOf("position" to position, "duration" to duration),
    )
}

/**
 * Returns the played fraction: position 30 with duration 120 gives 0.25. A null or non-positive
 * duration yields 0 rather than dividing.
 */
private fun nowPlayingProgress(state: PlaybackState): Float {
    val duration = state.duration ?: return 0f
    return if (duration > 0) (state.position / duration).toFloat() else 0f
}
