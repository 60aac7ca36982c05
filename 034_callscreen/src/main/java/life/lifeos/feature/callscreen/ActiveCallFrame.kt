/*
 * Lays out the connected call screen as a full-screen box with an optional picture stage drawn
 * underneath. On top of it sits a column of a top chrome panel with the header, a weighted preview
 * corner, and a bottom chrome panel with the caller's controls. The scene drives every choice: the
 * chrome visibility, whether the stage shows a picture or an avatar, the header padding and text
 * colour, and which status notes appear. The stage, corner and controls are slots supplied by the
 * caller, so this code only decides where they sit and when the stage is drawn.
 */
package life.lifeos.feature.callscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The connected frame: picture stage, top header chrome, and bottom controls. */
@Composable
internal fun ActiveCallFrame(
    scene: ActiveCallScene,
    slots: ActiveCallSlots,
    minimize: () -> Unit,
) {
    // Chrome is read once and shared by the box modifier, both panels and the preview corner, so
    // they all follow the same visibility value.
    val chrome = scene.chrome
    Box(
        modifier =
            Modifier.fillMaxSize()
                .background(Palette.canvas)
                .callChrome(chrome)
                .testTag("call-active"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only a picture stage is drawn behind the chrome.
        if (scene.stage.showsPicture) slots.stage()

        // Order matters here: weight(1f) on the corner gives it only the height left after both
        // panels are measured, which keeps the preview between the bars.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
        ) {
            // An avatar stage swaps the top edge's own padding for AvatarHeaderPadding.
            ChromePanel(
                chrome.visible,
                edge = ChromeEdge.Top,
                padding = if (scene.stage.showsAvatar) AvatarHeaderPadding else ChromeEdge.Top.padding,
            ) {
                CallHeader(scene, minimize)
            }

            // The self-view corner takes the remaining height between the two panels.
            PreviewCorner(chrome.visible, Modifier.weight(1f), slots.corner)

            ChromePanel(chrome.visible, edge = ChromeEdge.Bottom, content = slots.controls)
        }
    }
}

/**
 * A floating preview is anchored to the bottom-end corner, clear of the bars.
 */
@Composable
internal fun PreviewCorner(chromeVisible: Boolean, modifier: Modifier, content: @Composable () -> Unit) {
    // The paddings stack in order: first the horizontal safe-drawing insets, then the bar padding
    // chosen by chrome visibility, then a fixed step4 margin on each side.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
                .padding(barsWithoutChrome(chromeVisible))
                .padding(horizontal = Spacing.step4),
        contentAlignment = Alignment.BottomEnd,
    ) { content() }
}

/**
 * The picture stage's header: the remote identity and call state, with a minimize button for
 * video calls that can be minimized.
 */
@Composable
private fun CallHeader(scene: ActiveCallScene, minimize: () -> Unit) {
    val call = scene.call
    // Both conditions must hold, so an audio call that allows minimizing still gets no button.
    val canMinimize = call.canMinimize && call.media == CallMedia.Video
    Box(modifier = Modifier.fillMaxWidth()) {
        // The title gets one icon-button width of padding on both sides only while the button is
        // shown. This keeps the title clear of the button overlaid in the same box; otherwise it
        // uses the full width.
        Box(modifier = Modifier.padding(horizontal = if (canMinimize) Metrics.iconButtonSize else 0.dp)) {
            CallTitle(call, scene.stage)
        }
        if (canMinimize) {
            IconButton(
                icon = IconName.MINIMIZE,
                label = text(StringKeys.conversationCallMinimize),
                testId = "call-minimize",
                onClick = minimize,
            )
        }
    }
}

/**
 * Used only for avatar stages: step4 at each side and step5 below, with no top padding.
 */
private val AvatarHeaderPadding =
    PaddingValues(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step5)

/**
 * The remote identity with the call status, plus notes when the remote is muted or sharing its
 * screen.
 */
@Composable
private fun CallTitle(call: ActiveCall, stage: CallStage) {
    // Full ink over a picture and secondary ink otherwise; this one colour is shared by the status
    // line and both notes.
    val ink = if (stage.showsPicture) Palette.ink else Palette.inkSecondary
    val localizer = LocalLocalizer.current
    CallPerson(
        call = call,
        name = CallText.title(call, localizer),
        avatar = stage.showsAvatar,
    ) {
        CallStatus(call = call, color = ink, labelled = true)
        val remote = call.remote
        // A null remote shows no muted note; only a known remote with its mic off does.
        if (remote != null && !remote.mic) {
            LifeOSText(
                text = text(StringKeys.conversationCallRemoteMuted),
                style = TextStyle.Body,
                color = ink,
            )
        }
        // The remote is sharing its screen.
        if (stage.remoteVideo == RemoteVideo.Screen) {
            LifeOSText(
                text = text(StringKeys.conversationCallRemoteScreen),
                style = TextStyle.Body,
                color = ink,
            )
        }
    }
}
