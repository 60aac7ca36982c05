package life.lifeos.feature.callscreen.group

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.designsystem.CallButtonItem
import life.lifeos.core.designsystem.CallButtonTone
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.callscreen.CallControl

/**
 * A speaker control titled with the current audio route, or no control at all when there is no
 * route to choose.
 */
@Composable
fun audioRouteControl(audio: CallAudio?, ids: AudioRouteIds = AudioRouteIds.Group, onChoose: () -> Unit): List<CallControl> {
    // With no title the control is left out entirely rather than shown disabled, so callers must
    // handle an empty list.
    val title = audioRouteTitle(audio) ?: return emptyList()
    return listOf(
        CallControl(
            CallButtonItem(IconName.SPEAKER, title, CallButtonTone.Default, ids.control),
            onChoose,
        ),
    )
}

/** The current route's title, or null when there is no audio, no route, or nothing to choose from. */
@Composable
fun audioRouteTitle(audio: CallAudio?): String? {
    if (audio == null) return null
    // Recomposes whenever the audio state flow emits, while the lifecycle is at least STARTED.
    val state by audio.state.collectAsStateWithLifecycle()
    val route = state.route
    // A known route alone is not enough. When offersChoice is false the title is null and the
    // speaker control disappears.
    return if (route != null && GroupCallAudio.offersChoice(state)) {
        text(StringKeys.nativeCallRouteCurrent, mapOf("route" to text(GroupCallAudio.name(route))))
    } else {
        null
    }
}

/** Shows a notice bar while the call's microphone is interrupted. */
@Composable
fun GroupCallAudioInterruption(audio: CallAudio) {
    val state by audio.state.collectAsStateWithLifecycle()
    // The bar leaves composition as soon as interrupted turns false.
    if (state.interrupted) {
        GroupCallNoticeBar(
            message = text(StringKeys.conversationCallNoticeMicrophoneInterrupted),
            testId = "group-call-audio-interrupted",
        )
    }
}

/**
 * Lists the available audio routes, marking the current one (also for a11y); choosing a route
 * closes the sheet and selects it.
 */
@Composable
fun GroupCallRouteSheet(audio: CallAudio, ids: AudioRouteIds = AudioRouteIds.Group, onDismiss: () -> Unit) {
    val state by audio.state.collectAsStateWithLifecycle()
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(true),
        head = SheetHead(text(StringKeys.nativeCallAudioRoute)),
    ) { control ->
        Column(Modifier.testTag(ids.list)) {
            for (route in state.available) {
                // Keyed on the sheet control, audio and route so each row keeps the same click
                // lambda across recompositions. The sheet closes before the route is selected.
                val choose = remember(control, audio, route) { { control.close(); audio.select(route) } }
                // When state.route is null, no row matches, so nothing is checked or marked
                // selected.
                val current = route == state.route
                MenuRow(
                    title = text(GroupCallAudio.name(route)),
                    testId = ids.route(route),
                    onClick = choose,
                    modifier = Modifier.semantics { selected = current },
                ) {
                    // The current route carries a check mark.
                    if (current) LifeOSIcon(IconName.CHECK, tint = Palette.accent)
                }
            }
        }
    }
}
