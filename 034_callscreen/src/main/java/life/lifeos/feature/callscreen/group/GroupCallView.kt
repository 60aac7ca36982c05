/*
 * Renders the group-call screen as a full-size Box. If the call is over, it shows the ended view.
 * While the call is live, it stacks a top chrome panel with the header, a weighted stage and a
 * bottom chrome panel with the notice, interruption and controls, and draws prompt overlays on
 * top. One GroupCallPrompts object is passed to both the controls and the prompt views, and its
 * open flag stops the chrome from hiding. The chrome state from rememberCallChrome drives the Box
 * modifier, both ChromePanels and the stage's padding, so the bars and the stage move together.
 */
package life.lifeos.feature.callscreen.group

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallPhase
import life.lifeos.core.groupcalls.MediaRoomConnection
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.callscreen.ChromeEdge
import life.lifeos.feature.callscreen.ChromePanel
import life.lifeos.feature.callscreen.barsWithoutChrome
import life.lifeos.feature.callscreen.callChrome
import life.lifeos.feature.callscreen.rememberCallChrome

/** The whole group-call screen: the live call, its end reason, and the overlays. */
@Composable
fun GroupCallView(call: GroupCall, surface: GroupCallSurface) {
    // remember keeps the same prompts object across recompositions, so prompt state outlives
    // changes to the call.
    val prompts = remember { GroupCallPrompts() }
    // The live branch depends only on isOver. The header's minimize button checks isLive on its
    // own.
    val live = !GroupCallScreenPolicy.isOver(call)
    // The chrome may only hide while no prompt is open and the audio is not interrupted.
    val interruption = surface.audio?.let { interrupted(it) } ?: false
    // Hiding is allowed only when all three conditions hold. For example, if the policy would hide
    // the controls but a prompt is open, the argument is false and the chrome stays up.
    val chrome = rememberCallChrome(GroupCallScreenPolicy.hidesControls(call) && !prompts.open && !interruption)
    Box(
        modifier = Modifier.fillMaxSize().background(Palette.canvas).callChrome(chrome).testTag("group-call-screen"),
        contentAlignment = Alignment.TopStart,
    ) {
        if (!live) {
            // The ended view has no chrome bars, so it takes the full safe-drawing insets and then
            // step4 padding on every side.
            GroupCallEnded(call, surface, Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(Spacing.step4))
        } else {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxSize()) {
                ChromePanel(chrome.visible, ChromeEdge.Top, PaddingValues()) {
                    GroupCallHeader(call = call, actions = surface.actions)
                }
                // The stage fills the room the bars leave.
                val stageArea = Modifier
                    .weight(1f)
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
                    .padding(barsWithoutChrome(chrome.visible))
                    .padding(horizontal = if (LocalWindowWidthClass.current.isRegular) Spacing.step5 else Spacing.step4, vertical = Spacing.step4)
                // The weight(1f) on the stage lets the panels keep their own height while the
                // stage takes the rest. Horizontal insets are applied here because the vertical
                // ones belong to the panels.
                GroupCallStage(call = call, video = surface.video, modifier = stageArea)
                ChromePanel(chrome.visible, ChromeEdge.Bottom, ControlsPadding) {
                    LiveControls(call = call, surface = surface, prompts = prompts)
                }
            }
            // Drawn after the Column inside the same Box, so the prompts appear over the header,
            // stage and controls.
            GroupCallPromptViews(prompts, surface)
        }
    }
}

/** The notice bar, the audio interruption and the control bar of a live call. */
@Composable
private fun LiveControls(call: GroupCall, surface: GroupCallSurface, prompts: GroupCallPrompts) {
    // The notice bar appears only while the call has a notice, and it shows that notice's text as
    // an error banner.
    call.notice?.let { GroupCallNoticeBar(text(GroupCallText.notice(it)), "group-call-notice") }
    // The interruption row is shown only when the surface has call audio.
    surface.audio?.let { GroupCallAudioInterruption(it) }
    GroupCallControls(call = call, surface = surface, prompts = prompts)
}

/** Whether the call audio is currently interrupted. */
@Composable
private fun interrupted(audio: CallAudio): Boolean =
    audio.state.collectAsStateWithLifecycle().value.interrupted

/**
 * Builds the top bar from the room title and a subtitle line. It shows busy while joining or
 * whenever the media room is not Connected, so a live call that has lost its connection still
 * reads as busy.
 */
@Composable
private fun GroupCallHeader(call: GroupCall, actions: GroupCallActions) =
    TopBar(
        title = call.roomTitle,
        modifier = Modifier.testTag("group-call-title"),
        subtitle = groupCallLine(call, GroupCallText::subtitle),
        actions = {
            // The minimize control, shown only while the call is live.
            if (GroupCallScreenPolicy.isLive(call)) {
                // remember(actions) keeps the same onClick reference until the actions object
                // changes.
                IconButton(
                    icon = IconName.CHEVRON_DOWN,
                    label = text(StringKeys.conversationCallMinimize),
                    testId = "group-call-minimize",
                    onClick = remember(actions) { actions::minimize },
                )
            }
        },
        busy = call.phase == GroupCallPhase.Joining || call.connection != MediaRoomConnection.Connected,
    )

/** The error bar, sat above the controls. */
@Composable
fun GroupCallNoticeBar(message: String, testId: String) =
    Banner(message, testId, tone = BannerTone.Error)

/**
 * Start, top and end padding use step4, and the bottom uses step5.
 */
private val ControlsPadding = PaddingValues(Spacing.step4, Spacing.step4, Spacing.step4, Spacing.step5)
