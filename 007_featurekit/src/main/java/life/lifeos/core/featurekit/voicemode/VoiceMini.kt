package life.lifeos.core.featurekit.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LiveStrip
import life.lifeos.core.designsystem.LiveStripLook
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Whether the mini bar is composed inside a list; false unless provided.
 */
val LocalVoiceMiniInList = compositionLocalOf { false }

/**
 * Whether the voice-mode mini bar should show: a starting or live session whose
 * own conversation is not already the chat in front (see [chatShown]).
 */
fun VoiceModeState.showsMini(front: Route?): Boolean =
    (this is VoiceModeState.Starting || this is VoiceModeState.Live) && !chatShown(front)

/**
 * Whether the chat in front is the live voice session's own conversation:
 * same room identity, at root-thread scope (not a thread).
 */
fun VoiceModeState.chatShown(front: Route?): Boolean {
    // A null front or any route other than a conversation counts as not shown, so the mini bar
    // stays visible.
    val chat = front as? ConversationRoute ?: return false
    // A thread in the session's own room still counts as not shown, so the bar stays visible over
    // threads.
    return chat.roomId == roomId && chat.threadRootId == null
}

/** Keeps only the states that have a live status line to show in the mini bar. */
fun Flow<VoiceModeState>.shownInMini(): Flow<VoiceModeState> =
    filter { VoiceLiveStatuses.of(it) != null }

/**
 * The voice-mode mini bar: a [LiveStrip] with the session's status line, an
 * action that opens the session, and mute/end controls.
 */
@Composable
fun VoiceMini(center: VoiceModeCenter, open: () -> Unit, modifier: Modifier = Modifier) {
    // Lifecycle-aware collection: backgrounding the app pauses the observation.
    val state by remember(center) { center.state.shownInMini() }
        .collectAsStateWithLifecycle(center.state.value)
    // The first value is the current state unfiltered. After that, states with no live status line
    // are dropped, so the bar keeps the last state that had one.
    VoiceMiniView(
        state = state,
        actions = VoiceMiniActions(
            open = open,
            toggleMute = center::toggleMute,
            end = { center.launchEnd() },
        ),
        modifier = modifier,
    )
}

/** Stateless body of [VoiceMini]: renders [state] with [actions]. */
@Composable
fun VoiceMiniView(
    state: VoiceModeState,
    actions: VoiceMiniActions,
    modifier: Modifier = Modifier,
) {
    /**
     * Only Starting disables the mute button. Every other state, Live included, leaves it enabled.
     */
    val starting = state is VoiceModeState.Starting
    val live = state as? VoiceModeState.Live
    /**
     * Any state other than Live reads as unmuted, so Starting shows the plain microphone icon and
     * passes true to the status line.
     */
    val muted = live?.muted == true
    val look = LiveStripLook(
        avatar = AvatarContent.Lifeos,
        title = text(StringKeys.voiceModeMiniTitle),
        status = { VoiceLiveLine(state, "live-agent-mini-status", !muted, it) },
        open = ChatAction(
            text(StringKeys.voiceModeBarReturn),
            "live-agent-mini-open",
            actions.open,
        ),
    )
    /**
     * The strip's tag is added after the caller's modifier.
     */
    LiveStrip(look, modifier.testTag("live-agent-mini")) {
        // Mute is disabled while the session is starting; end works in any state.
        IconButton(
            icon = if (muted) IconName.MICROPHONE_OFF else IconName.MICROPHONE,
            label = text(
                if (muted) StringKeys.voiceModeActionUnmute else StringKeys.voiceModeActionMute,
            ),
            testId = "live-agent-mini-mute",
            enabled = !starting,
            onClick = actions.toggleMute,
            tint = Palette.inkSecondary,
        )
        IconButton(
            icon = IconName.PHONE,
            label = text(StringKeys.voiceModeActionEnd),
            testId = "live-agent-mini-end",
            onClick = actions.end,
            tint = Palette.danger,
        )
    }
}
