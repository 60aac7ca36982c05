/*
 * Builds the row of buttons shown during an active call and passes it to ControlBar.
 * ActiveCallControls picks which controls appear from the call's media, whether a device picker
 * exists and whether the call can be minimized. Each helper maps one piece of call state to a
 * CallButtonItem whose click calls CallCenter or a CallExits callback. The bar order is fixed:
 * microphone, then speaker or devices, then camera controls for video calls, then chat, and end
 * call last.
 */
package life.lifeos.feature.callscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.callmedia.CallPermissionGate
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallAudioRoute
import life.lifeos.core.calls.CallCenter
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.designsystem.CallButtonItem
import life.lifeos.core.designsystem.CallButtonTone
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun ActiveCallControls(
    call: ActiveCall,
    calls: CallCenter,
    permissions: CallPermissionGate,
    exits: CallExits,
) {
    // Hanging up is launched in this scope because it runs as a coroutine; the scope is cancelled
    // when this composable leaves composition.
    val scope = rememberCoroutineScope()
    val endButton = CallControl(
        item = CallButtonItem(
            icon = IconName.PHONE_DOWN,
            label = text(StringKeys.conversationCallEnd),
            tone = CallButtonTone.Danger,
            testId = "call-end",
        ),
        onClick = { scope.launch { calls.hangUp() } },
    )
    val chooseDevices = exits.chooseDevices
    // With a device picker available it replaces the plain speaker toggle.
    val speaker = when {
        chooseDevices == null -> speakerControl(call, calls)
        else -> CallControl(
            item = devicesButton("call-devices"),
            onClick = chooseDevices,
        )
    }
    // Video calls add camera controls, drop the chat button and hide button labels.
    val video = call.media == CallMedia.Video
    val audio = listOf(microphoneControl(call, calls), speaker)
    val camera = when {
        // Audio-only calls get no camera buttons at all.
        !video -> emptyList()
        else -> listOfNotNull(
            cameraControl(call, calls, permissions),
            // The camera flip is only offered when there is no device picker.
            switchCameraControl("call-switch-camera", calls::switchCamera).takeIf { chooseDevices == null },
        )
    }
    // The chat exit shows only on audio calls that allow minimizing. An audio call with
    // canMinimize true gives mic, speaker, chat and end (four buttons); a video call without a
    // picker gives mic, speaker, camera, flip and end (five).
    val minimize = chatControl(exits).takeIf { !video && call.canMinimize }
    // End is appended after the optional chat button, so it is always the last control.
    ControlBar(audio + camera + listOfNotNull(minimize, endButton), labeled = !video)
}

@Composable
private fun microphoneControl(call: ActiveCall, calls: CallCenter): CallControl {
    // The label names the action a tap performs, and Selected tone marks the muted state. The
    // testId stays the same in both states, so tests find one button either way.
    val item = when {
        call.microphone -> CallButtonItem(
            icon = IconName.MICROPHONE,
            label = text(StringKeys.conversationCallMute),
            tone = CallButtonTone.Default,
            testId = "call-mic",
        )
        else -> CallButtonItem(
            icon = IconName.MICROPHONE_OFF,
            label = text(StringKeys.conversationCallUnmute),
            tone = CallButtonTone.Selected,
            testId = "call-mic",
        )
    }
    return CallControl(
        item = item,
        onClick = calls::toggleMicrophone,
        caption = text(StringKeys.conversationCallControlMicrophone),
    )
}

@Composable
private fun speakerControl(call: ActiveCall, calls: CallCenter): CallControl {
    val item = when {
        // Only the Speaker route counts as on; every other route shows the Default state offering
        // to turn the speaker on.
        call.route == CallAudioRoute.Speaker -> CallButtonItem(
            icon = IconName.SPEAKER,
            label = text(StringKeys.nativeCallsSpeakerOff),
            tone = CallButtonTone.Selected,
            testId = "call-speaker",
        )
        else -> CallButtonItem(
            icon = IconName.SPEAKER,
            label = text(StringKeys.nativeCallsSpeakerOn),
            tone = CallButtonTone.Default,
            testId = "call-speaker",
        )
    }
    return CallControl(
        item = item,
        onClick = calls::toggleSpeaker,
        caption = text(StringKeys.conversationCallControlSpeaker),
    )
}

@Composable
private fun cameraControl(
    call: ActiveCall,
    calls: CallCenter,
    permissions: CallPermissionGate,
): CallControl {
    // The lambda reads call.camera when tapped, from the call passed in this composition.
    // Switching on goes through permissions.run, with the toggle passed as its callback.
    val toggle = {
        when {
            // Turning the camera off needs no permission — only turning it on does.
            call.camera -> calls.toggleCamera()
            else -> {
                permissions.run(CallPermissions.camera) { calls.toggleCamera() }
                // This makes the else branch yield Unit and drops the result of permissions.run.
                Unit
            }
        }
    }
    return cameraToggleControl(call.camera, "call-camera", toggle)
}

/**
 * The camera toggle: one glyph, Default while the camera is on, and the
 * camera-off glyph in Selected while it is off — matching mute's mic / mic-off.
 * Public so other control bars use the same mapping.
 */
@Composable
fun cameraToggleControl(
    on: Boolean,
    tag: String,
    onClick: () -> Unit,
): CallControl {
    // As with the microphone, the label states the action a tap takes, not the current state.
    val item = when {
        on -> CallButtonItem(
            icon = IconName.VIDEO_CAMERA,
            label = text(StringKeys.conversationCallCameraOff),
            tone = CallButtonTone.Default,
            testId = tag,
        )
        else -> CallButtonItem(
            icon = IconName.VIDEO_CAMERA_OFF,
            label = text(StringKeys.conversationCallCameraOn),
            tone = CallButtonTone.Selected,
            testId = tag,
        )
    }
    return CallControl(
        item = item,
        onClick = onClick,
        caption = text(StringKeys.conversationCallControlCamera),
    )
}

/**
 * The camera-flip, distinct from the camera toggle: toggle turns the sensor
 * off, flip keeps it on and swaps which lens feeds it.
 */
@Composable
fun switchCameraControl(
    tag: String,
    onClick: () -> Unit,
): CallControl {
    // Unlike the other controls, no caption is set here.
    return CallControl(
        item = CallButtonItem(
            icon = IconName.CAMERA_ROTATE,
            label = text(StringKeys.conversationCallSwitchCamera),
            tone = CallButtonTone.Default,
            testId = tag,
        ),
        onClick = onClick,
    )
}

/**
 * The testId says minimize, but a tap goes to exits.openChat.
 */
@Composable
private fun chatControl(exits: CallExits): CallControl = CallControl(
    item = CallButtonItem(
        icon = IconName.BUBBLE,
        label = text(StringKeys.nativeCallChat),
        tone = CallButtonTone.Default,
        testId = "call-minimize",
    ),
    onClick = exits.openChat,
)
