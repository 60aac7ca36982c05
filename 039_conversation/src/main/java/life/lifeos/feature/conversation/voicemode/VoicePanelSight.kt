/*
 * Builds the sight controls of voice mode: seeing the user through the camera and seeing the
 * user's screen. rememberVoiceSightButtons turns the host and the state's sight into nullable
 * press handlers, VoiceSightRowButtons draws a toggle for each handler that is present plus a
 * camera-switch button, and VoiceCameraPreview shows the user's own camera tile. Starting the
 * camera goes through a permission gate and starting screen sharing goes through a consent dialog,
 * while stopping either one calls the controls directly.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.Dp
import life.lifeos.core.callmedia.rememberCallPermissionGate
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.livekitmedia.ParticipantVideoView
import life.lifeos.core.livekitmedia.VoicePreview
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.sight
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.VoiceSight
import life.lifeos.core.designsystem.text

// Panel height for the portrait camera preview (4:3).
private val PREVIEW_WIDTH: Dp = Metrics.avatarHero
/**
 * Dp times and divided by Int keeps the unit, so a 60 dp width would give 60 * 4 / 3 = 80 dp of
 * height.
 */
private val PREVIEW_HEIGHT: Dp = PREVIEW_WIDTH * 4 / 3

/**
 * Rebuild the seeing-the-user / seeing-the-user's-screen toggles. A null
 * button leaves its aid unrendered — no capability, or no backend wired.
 */
@Composable
fun rememberVoiceSightButtons(
    controls: VoiceControls,
    state: VoiceModeState,
    host: VoiceSightHost?,
): VoiceSightButtons {
    // With no host, or a host whose logger is null, both buttons come back null and the row draws
    // no sight toggles.
    val logger = host?.logger ?: return VoiceSightButtons(null, null)
    val gate = rememberCallPermissionGate(logger)
    // The bound references are remembered per controls instance, so rememberScreenConsent gets the
    // same callbacks on every recomposition until controls changes.
    val showScreen = remember(controls) { controls::showScreen }
    val screenRefused = remember(controls) { controls::screenRefused }
    // consent can be null; the screen button below is then left out.
    val consent = rememberScreenConsent(showScreen, screenRefused)
    // A null sight gives no buttons, even though the gate and consent were already set up above.
    val sight = state.sight ?: return VoiceSightButtons(null, null)
    // Stops are immediate; only starting a source goes through a gate.
    val camera = if (!sight.camerable) {
        null
    } else {
        // The lambda is keyed on sight, so it is rebuilt whenever sight changes and always reads
        // the current cameraWanted. With cameraWanted true, a press calls toggleCamera at once;
        // with false, toggleCamera runs only inside the gate's callback for the camera permission.
        remember(sight, controls, gate) {
            {
                if (sight.cameraWanted) {
                    controls.toggleCamera()
                } else {
                    gate.run(CallPermissions.camera, emptyList()) { controls.toggleCamera() }
                }
            }
        }
    }
    val screen = if (!sight.screenable || consent == null) {
        null
    } else {
        // The lambda is keyed on sight in the same way. With screenWanted true, a press stops
        // sharing; otherwise it only opens the consent request and starts nothing by itself.
        remember(sight, controls, consent) {
            // Start only through the in-app consent dialog.
            {
                if (sight.screenWanted) {
                    controls.stopScreen()
                } else {
                    consent.ask()
                }
            }
        }
    }
    return VoiceSightButtons(camera = camera, screen = screen)
}

/**
 * The sight toggles for the call sheet's control Row; each shows only when
 * its button is present.
 */
@Composable
fun VoiceSightRowButtons(
    controls: VoiceControls,
    state: VoiceModeState,
    buttons: VoiceSightButtons,
) {
    // sight may be null here, so the on states below fall back to off.
    val sight = state.sight
    buttons.screen?.let { screen ->
        val sharing = sight?.screenWanted ?: false
        SightToggle(
            look = SightToggleLook(
                icon = IconName.SCREEN_SHARE,
                label = text(if (sharing) StringKeys.voiceModeActionStopScreen else StringKeys.voiceModeActionShowScreen),
                testId = "live-agent-screen",
                on = sharing,
            ),
            press = screen,
        )
    }
    // The screen toggle is drawn first and the camera toggle second, which fixes their order in
    // the caller's Row.
    buttons.camera?.let { camera ->
        val on = sight?.cameraWanted ?: false
        SightToggle(
            look = SightToggleLook(
                icon = if (on) IconName.VIDEO_CAMERA else IconName.VIDEO_CAMERA_OFF,
                label = text(if (on) StringKeys.voiceModeActionStopCamera else StringKeys.voiceModeActionCamera),
                testId = "live-agent-camera",
                on = on,
            ),
            press = camera,
        )
    }
    // The switch button needs the camera button, an active camera (sight.camera, not cameraWanted)
    // and a switchable camera. It calls switchCamera directly, with no gate.
    if (buttons.camera != null && sight != null && sight.camera && sight.cameraSwitchable) {
        IconButton(
            icon = IconName.CAMERA_ROTATE,
            label = text(StringKeys.voiceModeActionSwitchCamera),
            testId = "live-agent-switch-camera",
            onClick = controls::switchCamera,
            tint = Palette.inkSecondary,
        )
    }
}

// A selected toggle is the filled compact button, the rest use inkSecondary
// content — toggleable semantics so a screen reader announces the state.
@Composable
fun SightToggle(look: SightToggleLook, press: () -> Unit) {
    // The same state feeds the semantics, so the announced state always matches the button's look.
    val state = if (look.on) ToggleableState.On else ToggleableState.Off
    val semantics = Modifier.semantics { toggleableState = state }
    // When on, the button uses the FilledCompact kind with no tint; when off, it uses the default
    // kind tinted inkSecondary.
    if (look.on) {
        IconButton(
            icon = look.icon,
            label = look.label,
            testId = look.testId,
            onClick = press,
            modifier = semantics,
            kind = life.lifeos.core.designsystem.IconButtonKind.FilledCompact,
        )
    } else {
        IconButton(
            icon = look.icon,
            label = look.label,
            testId = look.testId,
            onClick = press,
            modifier = semantics,
            tint = Palette.inkSecondary,
        )
    }
}

/**
 * The user's own camera preview, revealed while the camera is on and drawn
 * from the host's video track registry.
 */
@Composable
fun VoiceCameraPreview(sight: VoiceSight, host: VoiceSightHost?) {
    // Without a host or a video track registry, nothing is composed here, not even the reveal
    // wrapper.
    val registry = host?.videoTracks ?: return
    // Visibility follows sight.camera, the active camera, not cameraWanted.
    VoicePanelReveal(visible = sight.camera) {
        Box(
            Modifier
                .size(PREVIEW_WIDTH, PREVIEW_HEIGHT)
                .clip(CardShape)
                .testTag("voice-mode-camera-preview"),
        ) {
            ParticipantVideoView(
                registry = registry,
                tile = VoicePreview.tile(sight.front),
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
