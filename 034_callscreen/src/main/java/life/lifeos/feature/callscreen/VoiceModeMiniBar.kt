/*
 * Renders the floating Voice Mode miniplayer when a voice-mode service exists and the bar policy
 * allows it for the current state, front route, call minimization and sheet visibility. Inside,
 * VoiceMiniCards sit above a VoiceMini row whose open action reveals voice mode through the
 * navigator.
 */
package life.lifeos.feature.callscreen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.voicemode.LocalVoiceMiniInList
import life.lifeos.core.featurekit.voicemode.VoiceMini
import life.lifeos.core.featurekit.voicemode.VoiceMiniCards
import life.lifeos.core.featurekit.voicemode.reveal
import life.lifeos.core.voicemode.VoiceModeCenter

/**
 * Slide-up Voice Mode miniplayer. Whether it shows is decided by `VoiceModeBarPolicy`; this
 * composable just wires Compose state into it and slides [MinimizedPlace] in/out on the result.
 */
@Composable
fun VoiceModeMiniBar(services: AppServices, callMinimized: Boolean) {
    // Without a voice-mode service nothing is emitted, so the bar cannot appear.
    val voiceMode = services.voiceMode ?: return
    // Collection pauses while the lifecycle is below started, and each new state recomposes this
    // function.
    val state by voiceMode.state.collectAsStateWithLifecycle()
    val linkedInSheet = LocalVoiceMiniInList.current
    val frontRoute = services.navigator?.frontRoute
    // A sheet counts as shown when this bar sits inside a list marked by LocalVoiceMiniInList or
    // the navigator reports one; a missing navigator counts as no sheet.
    val sheetShown = linkedInSheet || services.navigator?.sheetShown == true
    val visible = VoiceModeBarPolicy.shows(state, frontRoute, callMinimized, sheetShown)

    // The zIndex of 10 draws the bar over siblings, and an offset equal to its full height makes
    // it slide in from below.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.zIndex(10f),
        enter = slideInVertically(Motion.ease()) { it } + fadeIn(Motion.ease()),
        exit = slideOutVertically(Motion.ease()) { it } + fadeOut(Motion.ease()),
    ) {
        MinimizedPlace(
            rootTag = "live-agent-mini-floating",
            above = {
                VoiceMiniCards(
                    services,
                    modifier = cardWidth(it),
                )
            },
            row = {
                VoiceMini(
                    voiceMode,
                    open = { voiceMode.reveal(services.navigator) },
                    modifier = cardWidth(it),
                )
            },
        )
    }
}
