/*
 * Renders the active video-call screen in Compose. TelegramCallVideoPolicy combines the call
 * phase, the pictures available on the tracks and a local swap flag into a stage. The stage
 * decides whether a full-frame feed and an avatar appear, which feed fills the screen and whether
 * the corner inset can swap. The policy also decides whether the chrome may hide. Chrome
 * visibility then drives both edge panels and the corner preview.
 */
package life.lifeos.feature.callscreen.telegram

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.callscreen.ChromeEdge
import life.lifeos.feature.callscreen.ChromePanel
import life.lifeos.feature.callscreen.DirectFeed
import life.lifeos.feature.callscreen.FeedSpot
import life.lifeos.feature.callscreen.PreviewCorner
import life.lifeos.feature.callscreen.callChrome
import life.lifeos.feature.callscreen.cornerFrame
import life.lifeos.feature.callscreen.rememberCallChrome

/**
 * An active video call: one feed full-frame, the other in a corner inset
 * that swaps the two when tapped, with chrome panels above and below.
 */
@Composable
internal fun TelegramCallVideoView(
    facts: TelegramCallFacts,
    video: TelegramCallVideo,
    actions: TelegramCallActions,
    logger: Logger,
) {
    // Plain remember, so the swap choice lives only as long as this composition. Only the corner
    // inset's onSwap changes it.
    var swapped by remember { mutableStateOf(false) }
    // Recomputed on every recomposition, so a phase or track change can alter the stage even when
    // the swap flag stays the same.
    val stage = TelegramCallVideoPolicy.stage(facts.phase, video.tracks.pictures(), swapped)
    // The policy's answer on hiding controls feeds the shared chrome state, which the panels and
    // PreviewCorner below all read.
    val chrome =
        rememberCallChrome(
            TelegramCallVideoPolicy.hidesControls(
                phase = facts.phase,
                stage = stage,
                notice = video.camera.notice,
            ),
        )
    // Box children stack in order, so the full-frame feed is drawn first and the chrome column
    // lies on top of it.
    Box(
        modifier =
            Modifier.fillMaxSize().background(Palette.canvas).callChrome(chrome)
                .testTag("telegram-call-active"),
    ) {
        // When the stage shows no picture, only the canvas background lies behind the chrome.
        if (stage.showsPicture) {
            DirectFeed(
                video = video.tracks,
                spot = FeedSpot(feed = stage.feed, overlay = false, modifier = Modifier.fillMaxSize()),
                remoteFits = false,
            )
        }
        // PreviewCorner takes weight(1f), so it fills the height left between the top and bottom
        // panels.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
        ) {
            ChromePanel(chrome.visible, ChromeEdge.Top) {
                VideoHeader(
                    facts = facts,
                    avatar = stage.showsAvatar,
                    minimize = actions.minimize,
                )
            }
            PreviewCorner(
                chromeVisible = chrome.visible,
                modifier = Modifier.weight(1f),
            ) {
                // The inset reads stage.feed.other while the full-frame spot reads stage.feed, so
                // flipping swapped moves both spots through one stage value.
                val self = stage.feed.other
                DirectFeed(
                    video = video.tracks,
                    spot =
                        FeedSpot(
                            feed = self,
                            overlay = true,
                            modifier =
                                cornerFrame(
                                    canSwap = stage.canSwap,
                                    tag = "telegram-call-swap-video",
                                    onSwap = { swapped = !swapped },
                                ),
                        ),
                    remoteFits = false,
                )
            }
            ChromePanel(chrome.visible, ChromeEdge.Bottom) {
                // The camera notice sits above the buttons and appears only while
                // video.camera.notice is non-null.
                video.camera.notice?.let { CameraNotice(it, actions.camera, logger) }
                ActiveButtons(facts, actions, videoMode = true)
            }
        }
    }
}

/** Video header: the person inset by an icon button's width on each side, then Minimize. */
@Composable
private fun VideoHeader(
    facts: TelegramCallFacts,
    avatar: Boolean,
    minimize: () -> Unit,
) {
    Box(Modifier.fillMaxWidth()) {
        // Padding by one icon-button width on each side keeps Person clear of the Minimize button.
        // That button draws at the outer Box's default top-start position.
        Box(
            modifier = Modifier.padding(horizontal = Metrics.iconButtonSize),
        ) {
            Person(facts, avatar)
        }
        IconButton(
            icon = IconName.MINIMIZE,
            label = text(StringKeys.conversationCallMinimize),
            testId = "telegram-call-minimize",
            onClick = minimize,
        )
    }
}
