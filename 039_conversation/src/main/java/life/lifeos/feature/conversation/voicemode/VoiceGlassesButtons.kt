/*
 * Renders glasses controls during live voice mode: a sight toggle that flips the glasses camera
 * through the mirror and, while the glasses are the sight source, a manual photo button. Any
 * glasses failure on the live sight becomes localized text and is shown as an error toast. Nothing
 * renders unless glasses access, its mirror and a live state all exist.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.glasses.GlassesTexts
import life.lifeos.core.featurekit.glasses.LocalGlasses
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState

@Composable
internal fun VoiceGlassesButtons(state: VoiceModeState) {
    val access = LocalGlasses.current ?: return
    val mirror = access.mirror ?: return
    val glasses by access.link.state.collectAsStateWithLifecycle()
    val sight = (state as? VoiceModeState.Live)?.sight ?: return
    val failureMessage = sight.glassesFailure
        ?.let { GlassesTexts.failure(it) }
        ?.let { text(it) }
    val toasts = LocalToastCenter.current
    // This runs before the visibility check, so failures still toast when the toggle is hidden.
    GlassesFailureToast(message = failureMessage, toasts = toasts)
    // If sight.glasses is false, sees is true and cameraReady is false, neither button shows. If
    // sight.glasses is true, the toggle shows whatever the camera state.
    if (sight.glasses || (sight.sees && glasses.cameraReady)) {
        SightToggle(
            SightToggleLook(
                icon = IconName.EYE,
                label = text(
                    if (sight.glasses) StringKeys.nativeGlassesVoiceStop
                    else StringKeys.nativeGlassesVoiceStart,
                ),
                testId = "live-agent-glasses",
                on = sight.glasses,
            ),
            press = { mirror.toggleCamera() },
        )
        // Manual photo capture while the glasses camera is in use.
        if (sight.glasses) {
            IconButton(
                icon = IconName.CAMERA,
                label = text(StringKeys.nativeGlassesVoiceCapture),
                onClick = { mirror.takePhoto() },
                tint = Palette.inkSecondary,
                testId = "live-agent-glasses-capture",
            )
        }
    }
}

@Composable
private fun GlassesFailureToast(message: String?, toasts: ToastCenter?) {
    // Keyed on the message, so an unchanged message toasts once and only a new text shows again.
    // Null shows nothing.
    LaunchedEffect(message) {
        if (message != null) toasts?.show(message, ToastCenter.Kind.Error)
    }
}
